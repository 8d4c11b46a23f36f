/*
 * Runs queued downloads. A dispatch thread loops taking controllers from the DownloadQueue,
 * blocking while it is empty, and submits a Downloader for each to a fixed pool sized by
 * threadCount. When a Downloader reports onFinished, its controller is removed from the active
 * list, which also decrements the download count. stop pauses every controller, sets the stop
 * flag, interrupts the dispatch thread and shuts the pool down; tasks already submitted still run,
 * but new ones are refused.
 */
package com.norbelio.virtual.download.helper;

import android.util.Log;

import com.norbelio.virtual.download.Downloader;
import com.norbelio.virtual.download.entity.DownloadController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 下载调度器
 * 
 */
public class DownloadScheduler {

	private int threadCount = 1;// 默认是一次下载一个
	private Thread dispatchThread = null;
	private Thread monitorThread = null;
	private boolean stopped = false;
	private DownloadQueue queue;
	private DownloadBroadcast broadcast;
	private DownloadDao dao;
	private ExecutorService executor;
	private Map<String, Future> futures = new HashMap<String, Future>();
	private Runnable dispatchLoop = new Runnable() {
		@Override
		public void run() {
			while (!stopped) {
				Log.e("mydl", "获取下载信息");
				// dequeue returns null after an interrupt, so the loop goes back and checks
				// stopped instead of submitting anything.
				DownloadController controller = queue.dequeue();
				if (controller != null) {
					Log.e("mydl","从队列中取得 url=" +controller.getInfo().getUrl() );
					executor.submit(createDownloader(controller));
				}
			}
			Log.e("mydl","take线程结束");
		}
	};

	private Runnable monitorLoop = new Runnable() {
		@Override
		public void run() {
			while (!stopped) {
				checkFinished();
			}
			Log.e("download-scheduler", "check线程结束");
		}
	};

	public DownloadScheduler(int threadCount, DownloadQueue queue,
			DownloadBroadcast broadcast, DownloadDao dao) {
		this.threadCount = threadCount;
		this.queue = queue;
		this.broadcast = broadcast;
		this.dao = dao;
		// At most threadCount downloads run at once. With one thread and three dequeued
		// controllers, two wait in the executor's queue while already counted as active, so
		// isDownloading is true for them.
		this.executor = Executors.newFixedThreadPool(threadCount);
		this.dispatchThread = new Thread(dispatchLoop);
	}

	public void setDao(DownloadDao dao) {
		this.dao = dao;
	}

	public void start() {
		if (dispatchThread != null) {
			// Call this once; a second Thread.start on the same thread throws
			// IllegalThreadStateException.
			dispatchThread.start();
		}
	}
	
	/**
	 * Pausing comes first so controllers carry the paused flag before the pool shuts down; the
	 * interrupt wakes the dispatch thread if it is blocked in take.
	 */
	public void stop(){
		//暂停全部下载controller
		queue.pauseAll();
		//中断take线程
		stopped = true;
		dispatchThread.interrupt();
		executor.shutdown();
	}

	/**
	 * 闲置处理，目前为空实现
	 */
	public void idle() {

	}

	/**
	 * 创建下载者
	 * 
	 * @param controller
	 * @return
	 */
	private Downloader createDownloader(final DownloadController controller) {
		Downloader downloader = new Downloader(broadcast, dao, controller);
		downloader.setOnListener(new Downloader.OnListener() {
			@Override
			public void onFinished() {
				if (controller != null) {
					// This removal is what decrements the shared download count for the finished
					// task.
					queue.removeController(controller);
				}
			}
		});
		return downloader;

	}

	private synchronized void recordFuture(DownloadController controller,
			Future future) {
		futures.put(controller.getInfo().getUrl(), future);
	}

	/**
	 * 检查下载完成
	 */
	private synchronized void checkFinished() {
		String url;
		DownloadController controller;
		// Only futures whose URL still has an active controller are tested, and the method returns
		// right after one removal, so at most one finished download is handled per call and
		// iteration never continues over the HashMap after it has changed.
		for (Map.Entry<String, Future> entry : futures.entrySet()) {
			url = entry.getKey();
			controller = queue.findActiveByUrl(url);
			if (controller != null) {
				if (entry.getValue().isDone()) {
					Log.e("download-scheduler", "线程执行结束 url="
							+ controller.getInfo().getUrl());
					queue.removeController(controller);
					futures.remove(url);
					return;
				}
			}
		}
	}
}
