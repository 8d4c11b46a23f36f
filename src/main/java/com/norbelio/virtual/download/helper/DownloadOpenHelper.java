/*
 * Base class that wires the download engine together at construction. It asks the subclass for a
 * configuration, falling back to builder defaults, then creates the queue and the local
 * broadcaster and starts a scheduler that takes controllers from the queue and runs them with the
 * configured thread count and DAO. addTask is the way new work enters: it sets the status, saves
 * the record and enqueues a new controller. stop shuts the scheduler down.
 */
package com.norbelio.virtual.download.helper;

import android.content.Context;

import com.norbelio.virtual.download.DownloadBroadcastReceiver;
import com.norbelio.virtual.download.database.DownloadConfigure;
import com.norbelio.virtual.download.entity.DownloadController;
import com.norbelio.virtual.download.entity.InfoWrapper;

/**
 * 下载配置入口类
 * 
 */
public abstract class DownloadOpenHelper {
	private DownloadConfigure configuration = null;
	private DownloadQueue queue = null;
	private DownloadBroadcast broadcast = null;
	private DownloadScheduler scheduler = null;

	/**
	 * 获取默认配置对象类
	 * 
	 * @param context
	 */
	public DownloadOpenHelper(Context context) {
		// An overridable call made from the constructor, so subclass instance fields are not yet
		// initialized when it runs.
		configuration = createConfiguration();
		if (configuration == null) {
			configuration = new DownloadConfigure.Builder().build();
		}
		queue = new DownloadQueue();
		broadcast = new DownloadBroadcast(context.getApplicationContext());
		// The scheduler copies the thread count and DAO now, so a later setConfiguration does not
		// reach the running scheduler.
		scheduler = new DownloadScheduler(configuration.getThreadCount(),
				queue, broadcast, configuration.getDao());
		scheduler.start();
	}

	public void stop(){
		scheduler.stop();
	}
	
	public abstract DownloadConfigure createConfiguration();

	/**
	 * 利用广播注册下载动作接收器
	 * 
	 * @param receiver
	 */
	public void registerReceiver(DownloadBroadcastReceiver receiver) {
		broadcast.registerReceiver(receiver);
	}

	/**
	 * 移除广播注册下载动作接收器
	 * 
	 * @param receiver
	 */
	public void unregisterReceiver(DownloadBroadcastReceiver receiver) {
		broadcast.unregisterReceiver(receiver);
	}

	/**
	 * 获取下载配置对象
	 * 
	 * @return
	 */
	public DownloadConfigure getConfiguration() {
		return configuration;
	}

	/**
	 * 设置下载配置对象
	 * 
	 * @param configuration
	 */
	public void setConfiguration(DownloadConfigure configuration) {
		this.configuration = configuration;
	}
	
	public DownloadScheduler getScheduler() {
		return scheduler;
	}

	public DownloadQueue getQueue() {
		return queue;
	}

	/**
	 * 添加一个下载任务
	 * 
	 * @param info

	 */
	public void addTask(InfoWrapper info) {
		// The status is set before saving, so the stored row has it; saving comes before enqueue,
		// so a record whose URL is already queued is still saved even though enqueue refuses it.
		info.setStatus(1);
		if(configuration.getDao() != null){
			configuration.getDao().save(info);
		}
		queue.enqueue(new DownloadController(info));
	}
}
