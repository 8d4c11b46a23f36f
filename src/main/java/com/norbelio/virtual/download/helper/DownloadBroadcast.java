/*
 * Sends download state changes inside the app process through LocalBroadcastManager. Each send
 * carries the info record as a serializable extra under "info", with one of six action strings.
 * registerReceiver subscribes a receiver to all six at once, so the receiver has to tell them
 * apart by the intent action.
 */
package com.norbelio.virtual.download.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.norbelio.virtual.download.DownloadBroadcastReceiver;
import com.norbelio.virtual.download.entity.InfoWrapper;

/**
 * 下载广播类
 * 提供下载过程中各个状态的广播动作，目前广播执行类型有：下载中，暂停，下载完成，下载错误，取消，释放
 * 
 */

public class DownloadBroadcast {
	public static final String EXTRA_INFO = "info";

	public static final String ACTION_RUNNING = "action.download.RUNNING";
	public static final String ACTION_PAUSED = "action.download.PAUSED";
	public static final String ACTION_COMPLETED = "action.download.COMPLETED";
	public static final String ACTION_FAILURE = "action.download.FAILURE";
	public static final String ACTION_CANCELLED = "action.download.CANCELLED";
	public static final String ACTION_RELEASE = "action.download.RELEASE";

	private final LocalBroadcastManager broadcastManager;
	
	public DownloadBroadcast(Context context) {
		// LocalBroadcastManager.getInstance returns one process-wide manager, so senders and
		// receivers meet on it whichever context is passed.
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * 注册广播接收器
	 * 
	 * @param receiver
	 */
	public void registerReceiver(DownloadBroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_COMPLETED);
		filter.addAction(ACTION_FAILURE);
		filter.addAction(ACTION_PAUSED);
		filter.addAction(ACTION_RUNNING);
		filter.addAction(ACTION_CANCELLED);
		filter.addAction(ACTION_RELEASE);

		broadcastManager.registerReceiver(receiver, filter);
	}

	/**
	 * 取消注册广播接收器
	 * 
	 * @param receiver
	 */
	public void unregisterReceiver(DownloadBroadcastReceiver receiver) {
		broadcastManager.unregisterReceiver(receiver);
	}
	
	public void sendBroadcast(String actionType,InfoWrapper info){
		Intent intent = new Intent(actionType);
		// InfoWrapper is Serializable, so this is the Serializable putExtra overload; receivers
		// read it with getSerializableExtra(EXTRA_INFO).
		intent.putExtra(EXTRA_INFO, info);
		broadcastManager.sendBroadcast(intent);
	}
}
