/*
 * Routes Downloader's broadcasts to three callbacks chosen by the intent action. Each callback
 * receives the InfoWrapper carried in the extra. Other actions Downloader sends, such as
 * ACTION_PAUSED and ACTION_CANCELLED, match no branch and are ignored.
 */
package com.norbelio.virtual.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norbelio.virtual.download.entity.InfoWrapper;
import com.norbelio.virtual.download.helper.DownloadBroadcast;

/**
 * 下载动作接收器：DownloadBroadcast注册它，按动作把下载信息交给onProgress、onComplete或onFailed
 */
public abstract class DownloadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is cast without a check, so a broadcast for one of the three actions must
        // carry an InfoWrapper (or null) under EXTRA_INFO.
        InfoWrapper info = (InfoWrapper) intent.getSerializableExtra(DownloadBroadcast.EXTRA_INFO);
        String action = intent.getAction();
        if (DownloadBroadcast.ACTION_RUNNING.equals(action)) {
            onProgress(info);
        } else if (DownloadBroadcast.ACTION_COMPLETED.equals(action)) {
            onComplete(info);
        } else if (DownloadBroadcast.ACTION_FAILURE.equals(action)) {
            onFailed(info);
        }
    }

    /**
     * This is called for every running update, including the first one at the start of each
     * transfer and then at most once per 300 ms tick.
     */
    public abstract void onProgress(InfoWrapper info);

    public abstract void onComplete(InfoWrapper info);

    public abstract void onFailed(InfoWrapper info);
}
