/*
 * Holds download controllers in two places: the inherited LinkedBlockingQueue is the waiting list,
 * and a synchronized list holds controllers already taken for download. enqueue admits a
 * controller only when no waiting or active controller has the same URL, and it increments the
 * shared count; dequeue blocks until one is waiting, then moves it into the active list;
 * removeController drops it and decrements the count. Lookup, pause, resume and cancel search the
 * active list first, then the waiting list, by URL, and only change controller flags.
 */
package com.norbelio.virtual.download.helper;

import android.util.Log;

import com.norbelio.virtual.download.entity.DownloadController;
import com.norbelio.virtual.download.entity.InfoWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 下载队列 1.等待下载的叫 wait of queue 2.正在下载中的叫 downloading controller的队列
 * 
 */

@SuppressWarnings("serial")
public class DownloadQueue extends LinkedBlockingQueue {
	/**
	 * Single calls on the synchronized list are atomic, but iteration must hold its lock, as the
	 * find and bulk methods here do.
	 */
	protected final List<DownloadController> controllers = Collections
			.synchronizedList(new ArrayList<DownloadController>());

	/**
	 * 加入等待队列
	 * 
	 * @param object
	 * @return
	 */
	@Override
	public boolean offer(Object object) {
		// Routes every offer through the duplicate check; enqueue calls super.offer, so it does
		// not recurse back here.
		return enqueue((DownloadController) object);
	}

	/**
	 * 取出第一个等待任务
	 * 
	 * @return
	 */
	@Override
	public Object take() throws InterruptedException {
		return dequeue();
	}

	/**
	 * 获取正在下载列表
	 * 
	 * @return
	 */
	public List<DownloadController> getControllers() {
		return controllers;
	}

	/**
	 * 等到等待队列中去，需要判断下载任务是否存在
	 * 
	 * @param controller
	 * @return
	 */
	public boolean enqueue(DownloadController controller) {
		boolean success = false;
		InfoWrapper info = controller.getInfo();

		// A URL found in either list is refused and logged, and the count stays unchanged.
		// Otherwise the count rises first; the no-argument LinkedBlockingQueue is unbounded, so
		// super.offer returns true.
		if (findByUrl(info.getUrl()) == null) {
			DownloadCountSupport.getInstance().increment();
			success = super.offer(controller);
		} else {
			Log.e("download", "该链接已经存在队列，无需重复添加。url=" + info.getUrl());
		}
		return success;
	}

	/**
	 * 取得到正在下载列表中来
	 * 
	 * @return
	 */
	public DownloadController dequeue() {
		DownloadController controller = null;
		try {
			// super.take blocks while nothing is waiting; an interrupt, such as the one from
			// DownloadScheduler.stop, is caught and gives null instead of propagating.
			controller = (DownloadController) super.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (controller != null) {
			controllers.add(controller);
		}
		return controller;
	}

	/**
	 * 从下载列表中删除
	 * 
	 * @param controller
	 */
	public void removeController(DownloadController controller) {
		controllers.remove(controller);
		// Balances the increment made in enqueue; a controller not in the list still causes a
		// decrement, which DownloadCountSupport holds at zero or more.
		DownloadCountSupport.getInstance().decrement();
	}

	/**
	 * 通过链接到正在下载列表中找到下载controller
	 * 
	 * @param url
	 * @return
	 */
	public DownloadController findActiveByUrl(String url) {
		DownloadController controller = null;
		synchronized (controllers) {
			for (Iterator<DownloadController> iterator = controllers.iterator(); iterator
					.hasNext();) {
				controller = iterator.next();
				InfoWrapper info = controller.getInfo();
				// The stored URL's equals is called with the argument, so a null url matches
				// nothing.
				if (info != null && info.getUrl().equals(url)) {
					return controller;
				}
			}
		}
		return null;
	}

	/**
	 * 查询等待下载列表是否存在相应的控制器
	 * 
	 * @param url
	 * @return
	 */
	public DownloadController findQueuedByUrl(String url) {
		DownloadController controller = null;
		// The LinkedBlockingQueue iterator is weakly consistent: it does not throw
		// ConcurrentModificationException, and it may or may not show concurrent changes.
		for (Iterator<DownloadController> iterator = iterator(); iterator
				.hasNext();) {
			controller = iterator.next();
			InfoWrapper info = controller.getInfo();
			if (info != null && info.getUrl().equals(url)) {
				return controller;
			}
		}
		return null;
	}

	/**
	 * 查找存在的下载控制器
	 * 
	 * @param url
	 * @return
	 */
	public DownloadController findByUrl(String url) {
		// The active list is searched before the waiting queue, and null means the URL is in
		// neither.
		DownloadController controller = findActiveByUrl(url);
		if (controller == null) {
			controller = findQueuedByUrl(url);
		}
		return controller;
	}

	/**
	 * 暂停指定下载
	 * 
	 * @param url
	 */
	public void pause(String url) {
		DownloadController controller = findByUrl(url);
		if (controller != null) {
			controller.setPaused(true);
		}
	}

	/**
	 * 暂停全部下载
	 */
	public void pauseAll() {
		// 先停止下载中的任务
		synchronized (controllers) {
			// Active controllers are flagged while holding the list lock; waiting ones go through
			// the weakly consistent iterator, so a controller enqueued during the call may be
			// missed.
			for (DownloadController controller : controllers) {
				controller.setPaused(true);
			}
		}
		// 再停止等待下载列表
		for (Iterator iterator = iterator(); iterator.hasNext();) {
			DownloadController controller = (DownloadController) iterator
					.next();
			controller.setPaused(true);
		}
	}

	/**
	 * 恢复下载
	 * 
	 * @param url
	 */
	public void resume(String url) {
		DownloadController controller = findByUrl(url);
		if (controller != null) {
			controller.setPaused(false);
		}
	}

	/**
	 * 取消该下载
	 * 
	 * @param url
	 */
	public void cancel(String url) {
		DownloadController controller = findByUrl(url);
		if (controller != null) {
			controller.setCanceled(true);
		}
	}

	/**
	 * 取消所有下载
	 */
	public void cancelAll() {
		synchronized (controllers) {
			// Same order as pauseAll: active controllers under the list lock first, then the
			// waiting queue.
			for (DownloadController controller : controllers) {
				controller.setCanceled(true);
			}
		}
		for (Iterator iterator = iterator(); iterator.hasNext();) {
			DownloadController controller =  (DownloadController) iterator.next();
			controller.setCanceled(true);
		}
	}
}
