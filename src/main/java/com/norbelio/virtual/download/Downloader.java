/*
 * Runs one download loop per controller. The loop checks cancel first, then pause, then transfers.
 * A transfer that stops on pause returns to the loop, which reports the pause once and sleeps in
 * 300 ms ticks. After a resume it reconnects from the saved position. Each status change is stored
 * through the dao when one is given and broadcast through DownloadBroadcast. The listener's
 * onFinished is always called last, whatever way the run ends.
 */
package com.norbelio.virtual.download;

import android.util.Log;

import com.norbelio.virtual.download.entity.DownloadController;
import com.norbelio.virtual.download.entity.InfoWrapper;
import com.norbelio.virtual.download.helper.DownloadBroadcast;
import com.norbelio.virtual.download.helper.DownloadDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载者：下载一个controller的链接到它的路径
 * Runs on the scheduler's executor. A paused task keeps its place and waits until it is resumed or
 * cancelled; a resumed or restarted task goes on from currentBytes with an HTTP Range request.
 */
public class Downloader implements Runnable {
    /** 1 waiting (addTask), 2 downloading, 3 paused, as YGDownloadDao.pauseUnfinished reads them; 4 to 6 end a task */
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_COMPLETED = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELLED = 6;

    /**
     * The connect and read timeouts are in milliseconds. A stall longer than this throws, and the
     * run ends as failed.
     */
    private static final int TIMEOUT = 15000;
    /**
     * One 300 ms period serves as both the pause polling interval and the spacing of progress
     * broadcasts and speed samples.
     */
    private static final long TICK = 300;

    private final DownloadBroadcast broadcast;
    private final DownloadDao dao;
    private final DownloadController controller;
    private OnListener listener;

    public Downloader(DownloadBroadcast broadcast, DownloadDao dao, DownloadController controller) {
        this.broadcast = broadcast;
        this.dao = dao;
        this.controller = controller;
    }

    public void setOnListener(OnListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        InfoWrapper info = controller.getInfo();
        controller.setStarted(true);
        try {
            while (true) {
                if (controller.isCanceled()) {
                    // On cancel, the partial file and the stored row are both removed before the
                    // final broadcast, so nothing is left to resume.
                    new File(info.getPath()).delete();
                    if (dao != null) {
                        dao.delete(info);
                    }
                    info.setSpeed(0);
                    info.setStatus(STATUS_CANCELLED);
                    broadcast.sendBroadcast(DownloadBroadcast.ACTION_CANCELLED, info);
                    break;
                }
                if (controller.isPaused()) {
                    // checkStatus stops repeat pause broadcasts: only the first tick of a pause
                    // saves and sends PAUSED.
                    if (!info.checkStatus(STATUS_PAUSED)) {
                        info.setSpeed(0);
                        update(info, STATUS_PAUSED, DownloadBroadcast.ACTION_PAUSED);
                    }
                    Thread.sleep(TICK);
                } else if (transfer(info)) {
                    info.setSpeed(0);
                    update(info, STATUS_COMPLETED, DownloadBroadcast.ACTION_COMPLETED);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("download", "下载失败 url=" + info.getUrl(), e);
            info.setSpeed(0);
            update(info, STATUS_FAILED, DownloadBroadcast.ACTION_FAILURE);
        } finally {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    /**
     * Reads the url into the path from currentBytes on.
     *
     * @return true when the whole file is there, false when a pause or cancel stopped it
     */
    private boolean transfer(InfoWrapper info) throws IOException {
        File file = new File(info.getPath());
        // The resume point is capped at the bytes actually on disk. Example: currentBytes 5000 but
        // a 3000-byte file resumes at 3000.
        long start = Math.min(info.getCurrentBytes(), file.length());
        HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
        RandomAccessFile out = null;
        InputStream in = null;
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sends the whole file
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " url=" + info.getUrl());
            }
            long length = conn.getHeaderFieldLong("Content-Length", -1);
            // The total is the resume offset plus the body length. Example: resuming at 3000 with
            // Content-Length 7000 gives 10000. An unknown length stores 0, and the total is filled
            // in at the end instead.
            info.setTotalBytes(length < 0 ? 0 : start + length);
            in = conn.getInputStream();
            out = new RandomAccessFile(file, "rw");
            // Truncating to start drops any bytes past the resume point, so stale data from an
            // earlier attempt is never kept.
            out.setLength(start);
            out.seek(start);

            long current = start;
            info.setCurrentBytes(current);
            update(info, STATUS_RUNNING, DownloadBroadcast.ACTION_RUNNING);
            long tickTime = System.currentTimeMillis();
            long tickBytes = current;
            byte[] buffer = new byte[8192];
            // n starts at 0, so a pause or cancel seen before the first read still returns false
            // rather than counting as complete.
            int n = 0;
            while (!controller.isPaused() && !controller.isCanceled() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                info.setCurrentBytes(current);
                long now = System.currentTimeMillis();
                if (now - tickTime >= TICK) {
                    // The speed is in bytes per second over the last tick. Example: 60000 bytes in
                    // 300 ms gives 200000.
                    info.setSpeed((current - tickBytes) * 1000f / (now - tickTime));
                    tickTime = now;
                    tickBytes = current;
                    update(info, STATUS_RUNNING, DownloadBroadcast.ACTION_RUNNING);
                }
            }
            if (n != -1) {
                return false;
            }
            if (info.getTotalBytes() <= 0) {
                // With no Content-Length, the bytes actually received become the total when the
                // stream ends.
                info.setTotalBytes(current);
            }
            return true;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
    }

    private void update(InfoWrapper info, int status, String action) {
        info.setStatus(status);
        if (dao != null) {
            dao.save(info);
        }
        broadcast.sendBroadcast(action, info);
    }

    public interface OnListener {
        void onFinished();
    }
}
