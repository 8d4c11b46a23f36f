/*
 * Keeps an in-process count of download tasks and shows it on any number of registered TextViews
 * through a local broadcast. DownloadQueue increments it for each accepted enqueue and decrements
 * it when a controller leaves the active list. Each change broadcasts the new value, and each
 * view's receiver shows the number or hides the view at zero. The broadcast manager is taken from
 * the first registered view, so earlier changes only update the field, and register shows the
 * current value directly.
 */
package com.norbelio.virtual.download.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 下载数统计
 */
public class DownloadCountSupport {
	public final static String ACTION_DOWNLOADING_COUNT = ".action.DOWNLOADING_COUNT";
	private List<DownloadCountReceiver> receivers = new LinkedList<DownloadCountSupport.DownloadCountReceiver>();
	private LocalBroadcastManager broadcastManager = null;
	private int count = 0;
	private static volatile DownloadCountSupport instance = null;
	public static DownloadCountSupport getInstance() {
		if (instance == null) {
			synchronized (DownloadCountSupport.class) {
				if (instance == null) {
					instance = new DownloadCountSupport();
				}
			}
		}
		return instance;
	}

	/**
	 * For example, a count of 3 makes the view visible with text "3", while 0 or less sets it
	 * GONE; exceptions from the view are printed and swallowed.
	 */
	private static  void updateView(final TextView textView, int count) {
		try {
			if (textView != null) {
				if (count > 0) {
					textView.setVisibility(View.VISIBLE);
					textView.setText( count + "");
				} else {
					textView.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Each call adds a new receiver, so registering the same view twice gives two receivers that
	 * both update it.
	 */
	public void register(TextView view) {
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(view
					.getContext());
		}
		DownloadCountReceiver receiver = new DownloadCountReceiver(view);
		IntentFilter filter = new IntentFilter(ACTION_DOWNLOADING_COUNT);
		broadcastManager.registerReceiver(receiver, filter);
		receivers.add(receiver);
		updateView(view, count);
	}

	public void unregister(TextView view) {
		// Only the first receiver for the view is removed; the break right after remove stops the
		// for-each before the LinkedList iterator would throw ConcurrentModificationException.
		for (DownloadCountReceiver receiver : receivers) {
			if (receiver.getView().equals(view)) {
				broadcastManager.unregisterReceiver(receiver);
				receivers.remove(receiver);
				break;
			}
		}
	}

	/**
	 * increment and decrement are synchronized on the singleton, while setCount and reset are not.
	 */
	public synchronized void increment() {
		++count;
		notifyCount();
	}

	public synchronized void decrement() {
		// The count never goes below zero: a decrement at 0 changes nothing and sends no
		// broadcast.
		if (count > 0) {
			--count;
			notifyCount();
		}
	}

	public void setCount(int count) {
		this.count = count;
		notifyCount();
	}

	public void reset() {
		setCount(0);
	}

	private void notifyCount() {
		if (broadcastManager != null) {
			Intent intent = new Intent(ACTION_DOWNLOADING_COUNT);
			intent.putExtra("count", count);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private static class DownloadCountReceiver extends BroadcastReceiver {
		private TextView view;

		public DownloadCountReceiver(TextView view) {
			this.view = view;
		}

		public TextView getView() {
			return view;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case, and a missing "count" extra reads as 0, which
			// hides the view.
			if (intent.getAction().equalsIgnoreCase(ACTION_DOWNLOADING_COUNT)) {
				int count = intent.getIntExtra("count", 0);
				updateView(view, count);
			}
		}
	}
}
