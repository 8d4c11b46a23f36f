/*
 * Runs the download queue end to end against the test server. Before each test a connected Wi-Fi
 * network is set as the active one, and a broadcast receiver is registered that records
 * completions and failures as strings in events, which the tests then poll. startHalfway serves a
 * 512 KiB random file and starts a task whose ApkInfo subclass pauses its own download after 256
 * KiB, giving the pause and duplicate tests a half-finished task. The teardown takes that file off
 * the server again, and started counts onStarted callbacks within one test.
 */
package com.norbelio.virtual;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norbelio.virtual.beans.database.ApkInfo;
import com.norbelio.virtual.download.DownloadBroadcastReceiver;
import com.norbelio.virtual.download.database.YGDownloadDao;
import com.norbelio.virtual.download.database.YGDownloadHelper;
import com.norbelio.virtual.download.entity.InfoWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {
    /**
     * Base url on the test server; file names appended to it become download urls.
     */
    private static final String FILES = "http://dl.shop-c.example/files/upgrade/";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Copy-on-write because the receiver adds entries from its callbacks while the test thread
     * polls contains inside waitUntil.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Content served by the server and compared byte for byte after a download; startHalfway
     * refills it with a fixed seed.
     */
    private final byte[] bytes = new byte[512 * 1024];
    private YGDownloadHelper helper;
    /**
     * Incremented by every listener() onStarted, so a repeated or refused start must leave it at
     * 1.
     */
    private int started;

    @Before
    public void wifiAndReceiver() {
        // Every test gets a connected Wi-Fi network as the active network before any download is
        // started.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        helper = MyApplication.getDownloadHelper();
        // Progress is ignored; failures carry their numeric status, so a test can match a string
        // such as "failed <url> 5".
        helper.registerReceiver(new DownloadBroadcastReceiver() {
            @Override
            public void onProgress(InfoWrapper info) {
            }

            @Override
            public void onComplete(InfoWrapper info) {
                events.add("complete " + info.getUrl());
            }

            @Override
            public void onFailed(InfoWrapper info) {
                events.add("failed " + info.getUrl() + " " + info.getStatus());
            }
        });
    }

    @After
    public void noPackage() throws Exception {
        // Sets the server back to version 12 with a null file, undoing the package that
        // startHalfway registered.
        server.setLatestVersion(12, "当前已是最新版本", false, null);
    }

    // Pausing keeps the bytes in the file and the database; resuming asks for the rest only.
    @Test
    public void pausedDownloadResumesWithTheBytesItHad() throws Exception {
        PausedHalfway info = startHalfway("pause.apk");
        // The stored byte count must be strictly between 0 and the full 512 KiB and equal the
        // file's length on disk, so the paused bytes were kept in both places.
        long had = YGDownloadDao.getInstance().findByUrl(info.getUrl()).getCurrentBytes();
        assertTrue(had > 0 && had < bytes.length);
        assertEquals(had, new File(info.getPath()).length());
        helper.getQueue().resume(info.getUrl());
        waitUntil("the download", () -> events.contains("complete " + info.getUrl()));
        // counts holds every progress value; the one recorded right after had must be had again,
        // so the resumed task continues from had rather than from 0.
        assertEquals(had, (long) info.counts.get(info.counts.indexOf(had) + 1));
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(info.getPath())));
    }

    // A url already in the queue is not queued again; starting it again lets the task go on.
    @Test
    public void duplicateUrlIsNotQueuedTwice() throws Exception {
        PausedHalfway info = startHalfway("twice.apk");
        // Same url again with a fresh ApkInfo while the first task is still paused in the queue;
        // onStarted stays at one call, and running controllers plus queued entries still total
        // one.
        helper.startDownload(app(), task(info.getUrl(), new ApkInfo()), listener());
        assertEquals(1, started);
        assertEquals(1, helper.getQueue().getControllers().size() + helper.getQueue().size());
        waitUntil("the download", () -> events.contains("complete " + info.getUrl()));
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(info.getPath())));
    }

    // A url the server does not have ends as failed (status 5) and leaves the queue; an invalid url is refused and reported.
    @Test
    public void failedAndInvalidDownloadsAreReported() throws Exception {
        String url = FILES + "missing.apk";
        helper.startDownload(app(), task(url, new ApkInfo()), listener());
        // missing.apk does not exist on the server, so the task ends with status 5 in both the
        // broadcast and the stored row.
        waitUntil("the failure", () -> events.contains("failed " + url + " 5"));
        assertEquals(5, YGDownloadDao.getInstance().findByUrl(url).getStatus());
        waitUntil("the queue empties", () -> helper.getQueue().findByUrl(url) == null);

        // Hit count taken before the invalid start, so the refused url must add exactly one
        // report.
        int reports = server.hits("Abnormal.GetUrl");
        helper.startDownload(app(), task("not a url", new ApkInfo()), listener());
        assertTrue(ShadowToast.showedToast("包含非法下载链接 not a url"));
        assertNull(helper.getQueue().findByUrl("not a url"));
        waitUntil("the report", () -> server.hits("Abnormal.GetUrl") == reports + 1);
        // Only the missing.apk start reached onStarted; the refused url never did.
        assertEquals(1, started);
    }

    // At start (MyApplication.onCreate) downloads a killed process left running are marked paused.
    @Test
    public void startMarksUnfinishedDownloadsPaused() {
        ApkInfo running = task(FILES + "left.apk", new ApkInfo());
        // Status 2 marks the row as a download still running when the process ended.
        running.setStatus(2);
        YGDownloadDao.getInstance().save(running);
        // A fresh MyApplication is attached to the existing base context through
        // Application.attach, then onCreate runs, replaying a process start without a real
        // restart.
        MyApplication restarted = new MyApplication();
        ReflectionHelpers.callInstanceMethod(android.app.Application.class, restarted, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app().getBaseContext()));
        restarted.onCreate();
        ApkInfo after = YGDownloadDao.getInstance().findByUrl(FILES + "left.apk");
        // 3 is the paused status, the same one startHalfway waits for.
        assertEquals(3, after.getStatus());
    }

    // Stop (the app's exit) ends the dispatch thread and the download workers.
    @Test
    public void stopEndsTheDownloadThreads() throws Exception {
        // The scheduler's private thread and executor are read by reflection before stop, because
        // they are needed afterwards to check that they ended.
        Thread dispatch = ReflectionHelpers.getField(helper.getScheduler(), "dispatchThread");
        ExecutorService workers = ReflectionHelpers.getField(helper.getScheduler(), "executor");
        helper.stop();
        // Both waits are bounded, so a thread that never ends fails the test after 5 seconds
        // instead of hanging the run.
        dispatch.join(5000);
        assertFalse(dispatch.isAlive());
        assertTrue(workers.awaitTermination(5, TimeUnit.SECONDS));
    }

    private PausedHalfway startHalfway(String name) throws Exception {
        // Seed 27 makes the served bytes the same on every run; the same array is later compared
        // with the downloaded file.
        new Random(27).nextBytes(bytes);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), bytes);
        // Registers the file with the server as version 12's package; the test then fetches it as
        // FILES + name.
        server.setLatestVersion(12, "当前已是最新版本", false, file);
        PausedHalfway info = task(FILES + name, new PausedHalfway());
        helper.startDownload(app(), info, listener());
        // The row only exists once the task has been saved, so the null check comes before the
        // status read; status 3 means the task has paused itself.
        waitUntil("the pause", () -> YGDownloadDao.getInstance().findByUrl(info.getUrl()) != null
                && YGDownloadDao.getInstance().findByUrl(info.getUrl()).getStatus() == 3);
        return info;
    }

    /**
     * Returns the object typed as it was passed in, so a PausedHalfway keeps its counts field.
     */
    private static <T extends ApkInfo> T task(String url, T info) {
        info.setUrl(url);
        return info;
    }

    private YGDownloadHelper.OnResultListener listener() {
        return new YGDownloadHelper.OnResultListener() {
            @Override
            public void onStarted() {
                started++;
            }

            @Override
            public void onCancelled() {
            }
        };
    }

    /**
     * ApkInfo that records every progress value and pauses its own url the first time progress
     * passes 256 KiB (262144 bytes), about half of the 512 KiB file.
     */
    static class PausedHalfway extends ApkInfo {
        final List<Long> counts = new CopyOnWriteArrayList<>();
        private boolean paused;

        @Override
        public void setCurrentBytes(long current) {
            super.setCurrentBytes(current);
            counts.add(current);
            // paused makes this happen once: after a resume, progress passes 256 KiB again and
            // must not pause the task a second time.
            if (!paused && current > 256 * 1024) {
                paused = true;
                MyApplication.getDownloadHelper().pause(getUrl());
            }
        }
    }
}
