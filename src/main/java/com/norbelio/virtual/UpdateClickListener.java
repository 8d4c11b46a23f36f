/*
 * Handles the update button. It builds an ApkInfo for the reply's URL with a target path under
 * YGDownloadHelper.DOWNLOAD_DIR and tags it with AppUpgrade.TAG, so only the upgrade receiver
 * reacts to its events. It then starts the download with a DownloadResultListener.
 */
package com.norbelio.virtual;

import android.view.View;

import com.norbelio.virtual.beans.LastestVersionInfo;
import com.norbelio.virtual.beans.database.ApkInfo;
import com.norbelio.virtual.download.database.DownloadConfigure;
import com.norbelio.virtual.download.database.YGDownloadHelper;

import java.io.File;

class UpdateClickListener implements View.OnClickListener {
    final LastestVersionInfo info;
    final CheckVersionResponse response;

    UpdateClickListener(CheckVersionResponse response,
                        LastestVersionInfo info) {
        this.response = response;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        ApkInfo apkInfo = new ApkInfo();
        apkInfo.setUrl(info.getData().getUrl());
        apkInfo.setApkName("_");
        // The saved name is the URL's last path segment, e.g. a URL ending in /update.apk is saved
        // as DOWNLOAD_DIR/update.apk.
        File urlFile = new File(info.getData().getUrl());
        String name = urlFile.getName();
        File file = new File(YGDownloadHelper.DOWNLOAD_DIR, name);
        apkInfo.setPath(file.getPath());
        apkInfo.setTag(AppUpgrade.TAG);
        // A leftover file with the same name is deleted first, so the download starts on an empty
        // path.
        if (file.exists()) {
            file.delete();
        }

        // The DAO is set to null on both configuration and scheduler before the download starts;
        // the cancel paths set YGDownloadDao back.
        DownloadConfigure configure = MyApplication.getDownloadHelper().getConfiguration();
        configure.setDao(null);
        MyApplication.getDownloadHelper().setConfiguration(configure);
        MyApplication.getDownloadHelper().getScheduler().setDao(null);
        MyApplication.getDownloadHelper().startDownload(response.upgrade.context, apkInfo,
                new DownloadResultListener(this));

    }
}
