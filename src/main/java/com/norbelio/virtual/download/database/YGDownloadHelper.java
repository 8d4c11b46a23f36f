/*
 * Binds the generic download engine to this app: a configuration with one worker, the VBDownloads
 * directory and the ORMLite DAO singleton, plus entry points that take Game or ApkInfo objects.
 * startDownload validates the URL, reuses a controller already queued for that URL, or else
 * prepares a copy of the info with a target path and name and, on a mobile network, asks the user
 * before calling addTask. The pause, resume and status methods look controllers up in the queue by
 * the game's download file URL. createConfiguration runs inside the superclass constructor, before
 * this class's constructor body.
 */
package com.norbelio.virtual.download.database;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.beans.database.ApkInfo;
import com.norbelio.virtual.beans.database.Game;
import com.norbelio.virtual.dialog.DialogHelper;
import com.norbelio.virtual.download.entity.DownloadController;
import com.norbelio.virtual.download.entity.InfoWrapper;
import com.norbelio.virtual.download.helper.DownloadOpenHelper;
import com.norbelio.virtual.network.NetHelper;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.ToastUtil;

import java.io.File;

/**
 * 下载帮助类
 */
public class YGDownloadHelper extends DownloadOpenHelper {
    /**
     * A different directory from DownloadConfigure's default; createConfiguration passes it
     * explicitly, so the "dlapks" fallback is not used here.
     */
    private static final String DIR_NAME = "VBDownloads";
    public static final String DOWNLOAD_DIR;

    static {
        File saveDir = new File(Environment.getExternalStorageDirectory(),
                DIR_NAME);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        DOWNLOAD_DIR = saveDir.getAbsolutePath();
    }

    public YGDownloadHelper(Context context) {
        super(context);
    }

    @Override
    public DownloadConfigure createConfiguration() {
        // Called from the superclass constructor, so it may only use static state such as
        // DOWNLOAD_DIR and the DAO singleton; one worker thread means the pool runs one download
        // at a time.
        return new DownloadConfigure.Builder().setThreadCount(1)
                .setPath(DOWNLOAD_DIR).setDao(YGDownloadDao.getInstance())
                .build();
    }

    @Override
    public void addTask(InfoWrapper info) {
        super.addTask(info);
        if(((ApkInfo) info).getAttribute() != null){

        }
    }

    /**
     * 启动下载
     *
     * @param context    将要启动下载的Activity
     * @param info       包含下载链接的基本信息
     * @param onResultListener    启动下载的回调
     */
    public void startDownload(final Context context, final ApkInfo info, final OnResultListener onResultListener) {
        //检验下载链接的合法性，不合法的不允许启动下载
        if (!TextUtils.isEmpty(info.getUrl())) {
            // A null or empty URL returns without any callback. A non-empty URL that fails
            // Patterns.WEB_URL is reported with the foreign info id (0 when there is none) and
            // shown in a toast, and no task is added and the listener is never called.
            if (Patterns.WEB_URL.matcher(info.getUrl()).matches() == false){
                int id = 0;
                if (info.getForeignInfo() !=null){
                    id = info.getForeignInfo().getId();
                }
                NetHelper.reportAbnormal(info.getUrl(), NetHelper.type.down_url, id, null, null);
                ToastUtil.show(context, "包含非法下载链接 " + info.getUrl());
                return;
            }
            // An info whose status is 7 is skipped entirely, again with no listener callback.
            if (!info.checkStatus(7)) {
                DownloadController controller = getQueue().findByUrl(info.getUrl());
                // findByUrl searched the active list and then the waiting queue; an existing
                // controller only has its paused, canceled and started flags cleared, and the
                // listener is not called.
                if (controller != null) {
                    //下载已经存在了下载列表，只需恢复下载状态
                    controller.reset();
                    Log.d("download", "下载队列中已经存在，不要重复添加 url=" + controller.getInfo().getUrl());
                } else {
                    // The copy, not the caller's object, is what goes into the queue and the
                    // database.
                    final ApkInfo copyInfo = (ApkInfo) info.clone();
                    //生成apk下载路径
                    String fileName = new File(info.getUrl()).getName();
                    copyInfo.setPath(new File(getConfiguration().getSavePath(),
                            fileName).getPath());
                    if (info.getApkName() != null) {
                        copyInfo.setApkName(info.getApkName());
                    } else {
                        copyInfo.setApkName(fileName);
                    }

                    //设置下载信息
                    copyInfo.setCreateTime(System.currentTimeMillis());
                    // refresh writes status, byte counts, path, speed, url and tag from copyInfo
                    // onto the caller's info, so the caller's object also gets the new save path.
                    copyInfo.refresh(info);
                    //当前网络为WLAN网络时自动下载，不是则提示用户
                    if (AppUtil.isMobileNetwork(MyApplication.getAppContext())) {
                        // On a mobile network the task is added only if the user confirms, and
                        // declining calls onCancelled; otherwise it is added at once and onStarted
                        // follows. The listener may be null.
                        DialogHelper.showYesNoDialog(context, "目前处于非WLAN网络，继续下载会产生大量流量，是否继续？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                YGDownloadHelper.this.addTask(copyInfo);
                                if (onResultListener != null) {
                                    onResultListener.onStarted();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onResultListener != null) {
                                    onResultListener.onCancelled();
                                }
                            }
                        });
                    } else {
                        YGDownloadHelper.this.addTask(copyInfo);
                        if (onResultListener != null) {
                            onResultListener.onStarted();
                        }
                    }
                }
            }
        }
    }

    /**
     * 暂停下载
     *
     * @param game
     */
    public void pause(Game game) {
        // The game's download file is the URL key; when no controller has it nothing happens, and
        // only the paused flag changes.
        getQueue().pause(game.getDownfile());
    }

    public void pause(String url) {
        getQueue().pause(url);
    }

    /**
     * 恢复下载
     *
     * @param game
     */
    public void resume(Game game) {
        getQueue().resume(game.getDownfile());
    }

    /**
     * 获取下载状态值
     *
     * @param game
     * @return  返回不在下载列表中0，返回存在下载列表中返回ApkInfo中status值
     */
    public int getStatus(Game game) {
        DownloadController controller = getQueue().findByUrl(game.getDownfile());
        // 0 means no controller was found, so a stored status of 0 reads the same as an absent
        // task.
        return controller != null ? controller.getInfo().getStatus() : 0;
    }

    /**
     * 检测下载状态
     *
     * @param game
     * @param state
     * @return  若下载队列中没有找到则返回false，找到则返回下载状态
     */
    public boolean checkStatus(Game game, int state) {
        DownloadController controller = getQueue().findByUrl(game.getDownfile());
        return controller != null ? controller.getInfo().checkStatus(state) : false;
    }

    /**
     * 是否正在下载
     *
     * @param game
     * @return
     */
    public boolean isDownloading(Game game) {
        // Only controllers already taken by the dispatcher are searched here, while isQueued
        // searches only the waiting queue.
        return getQueue().findActiveByUrl(game.getDownfile()) != null;
    }

    /**
     * 是否在下载队列中
     *
     * @param game
     * @return
     */
    public boolean isQueued(Game game) {
        return getQueue().findQueuedByUrl(game.getDownfile()) != null;
    }

    /**
     * 下载控制回调
     */
    public static interface OnResultListener {
        /**
         * onStarted follows addTask; onCancelled is called only when the user declines the mobile
         * network dialog.
         */
        public void onStarted();

        public void onCancelled();
    }
}
