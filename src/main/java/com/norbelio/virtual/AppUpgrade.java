/*
 * Runs the app's self-update flow. checkVersion sends the installed version code through
 * NetHelper, and a CheckVersionResponse stores the reply in latestVersionInfo and decides whether
 * to prompt. The receiver exposed by getDownloadReceiver reacts only to download events tagged
 * with TAG. It throttles progress redraws into the shared UpgradeingDialog. On completion it
 * installs the APK only when its signatures match the installed app's; otherwise it takes the
 * failure path. The context, latestVersionInfo and upgradeDialog fields are package-visible so the
 * companion response, click and download listener classes can reach them.
 */
package com.norbelio.virtual;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.norbelio.virtual.activity.MainActivity;
import com.norbelio.virtual.beans.LastestVersionInfo;
import com.norbelio.virtual.dialog.UpgradeingDialog;
import com.norbelio.virtual.download.DownloadBroadcastReceiver;
import com.norbelio.virtual.download.entity.InfoWrapper;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.InstallUnInstallUtil;
import com.norbelio.virtual.utils.StorageUtil;
import com.norbelio.virtual.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Random;

public class AppUpgrade {
    public static final String TAG = "AppUpgrade";

    /**
     * Written by CheckVersionResponse.handleVersionInfo with each non-null reply.
     */
    LastestVersionInfo latestVersionInfo;
    Context context;

    /**
     * Read once in the constructor and sent with every query made by checkVersion.
     */
    private final int versionCode;
    /**
     * Seeded with the clock and used only to pick each progress redraw interval.
     */
    private Random random
            = new Random(System.currentTimeMillis());
    /**
     * Created in the constructor, shown by DownloadResultListener.onStarted, then updated by the
     * receiver's progress callbacks.
     */
    UpgradeingDialog upgradeDialog;

    public DownloadBroadcastReceiver getDownloadReceiver() {
        return downloadReceiver;
    }

    /**
     * Each callback first checks the event's tag against TAG, so events with no tag or another tag
     * are ignored.
     */
    private DownloadBroadcastReceiver downloadReceiver
            = new DownloadBroadcastReceiver() {
        // Time of the last redraw; starting at 0 means the first progress event always redraws,
        // since the elapsed time far exceeds 1499 ms.
        long lastUpdateTime = 0;

        @Override
        public void onProgress(InfoWrapper info) {
            if (info != null && info.getTag() != null && info.getTag().equals(TAG)) {

                // refresh the dialog at a random interval of 500-1499 ms
                long redrawIntervalMs = random.nextInt(1000) + 500;
                // Skips the redraw if the last one was less than redrawIntervalMs ago, e.g. 800 ms with 300
                // ms elapsed.
                if (System.currentTimeMillis() - lastUpdateTime < redrawIntervalMs) {
                    return;
                }
                // Percent done by integer division, e.g. 3,500,000 of 7,000,000 bytes gives 50; it
                // stays 0 while the total is zero, which also avoids dividing by zero.
                int progress = 0;
                if (info.getTotalBytes() != 0) {
                    progress = (int) (info.getCurrentBytes() * 100 / info.getTotalBytes());
                }
                String downloadedSize = StorageUtil.formatSize(info.getCurrentBytes());
                String totalSize = StorageUtil.formatSize(info.getTotalBytes());
                upgradeDialog.getProgressTextView().setText(downloadedSize);
                upgradeDialog.getSizeTextView().setText("/" + totalSize);
                upgradeDialog.getProgressBar().setProgress(progress);
                upgradeDialog.getSpeedTextView().setText(StorageUtil.formatSpeed((long) info.getSpeed()));
                // Stamped only after a real redraw, so skipped events do not push the next redraw
                // further out.
                lastUpdateTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onComplete(InfoWrapper info) {
            if (info != null && info.getTag() != null && info.getTag().equals(TAG)) {
                if (info.getTag().equals(TAG)) {
                    // If the downloaded APK's signatures differ from the installed app's, it goes
                    // to the failure path instead of the installer.
                    if (!hasSameSignature(context, info.getPath())) {
                        onFailed(info);
                        return;
                    }
                    InstallUnInstallUtil.installApk(context, info.getPath());
                    // The process ends right after the installer call returns.
                    exitApp(context);
                }
            }
        }

        @Override
        public void onFailed(InfoWrapper info) {
            if (info != null && info.getTag() != null && info.getTag().equals(TAG)) {
                if (info.getTag().equals(TAG)) {
                    ToastUtil.show(context, "更新失败，建议退出重新启动");
                    // The one-second delay lets the failure toast show before the dialog closes
                    // and the app exits; the Handler posts to the calling thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            upgradeDialog.dismissDialog();
                            exitApp(context);
                        }
                    }, 1000);
                }
            }
        }
    };


    /**
     * exitApp casts the stored context to MainActivity, so the context passed here is expected to
     * be that activity.
     */
    public AppUpgrade(Context context) {
        this.context = context;
        versionCode = AppUtil.getVersionCode(context);
        upgradeDialog = new UpgradeingDialog(context);
    }

    /**
     * Returns true only when the file at apkPath parses, carries at least one signature, and its
     * signature array equals the installed package's element by element and in order; an
     * unparsable file, a missing signature list or a failed lookup of the own package gives false.
     */
    private static boolean hasSameSignature(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shuts down in order: notify analytics of the kill, stop the shared download helper, finish
     * the activity, then end the VM; the context must be a MainActivity for the cast.
     */
    public static void exitApp(Context context) {
        MobclickAgent.onKillProcess(context);
        MyApplication.getDownloadHelper().stop();
        ((MainActivity) context).finish();
        System.exit(0);
    }

    /**
     * onUpgradeRequired fires for reply type 0; onNoUpdate fires when the update dialog is
     * cancelled or when the download starts or is cancelled.
     */
    public static interface OnCheckVersionListener {
        void onUpgradeRequired();

        void onNoUpdate();
    }

    /**
     * Asynchronous: the reply reaches a new CheckVersionResponse bound to this instance and to the
     * listener, which may be null.
     */
    public void checkVersion(final AppUpgrade.OnCheckVersionListener listener) {
        NetHelper.getLatestVersion(versionCode, new CheckVersionResponse(this, listener));
    }
}
