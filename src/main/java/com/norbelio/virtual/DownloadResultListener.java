/*
 * Receives the start and cancel results of the update download launched by UpdateClickListener. It
 * reaches the shared state through the chain updateListener.response.upgrade.
 */
package com.norbelio.virtual;

import com.norbelio.virtual.download.database.DownloadConfigure;
import com.norbelio.virtual.download.database.YGDownloadDao;
import com.norbelio.virtual.download.database.YGDownloadHelper;

class DownloadResultListener implements YGDownloadHelper.OnResultListener {
    final UpdateClickListener updateListener;

    DownloadResultListener(UpdateClickListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * On start the check listener gets onNoUpdate and the progress dialog is shown, which
     * AppUpgrade's receiver then fills with progress.
     */
    @Override
    public void onStarted() {
        if (updateListener.response.listener != null) {
            updateListener.response.listener.onNoUpdate();
        }
        updateListener.response.upgrade.upgradeDialog.showDialog();
    }

    /**
     * Same handling as the dialog's cancel button: a forced upgrade exits the app; otherwise
     * YGDownloadDao is put back on both configuration and scheduler.
     */
    @Override
    public void onCancelled() {
        if (updateListener.response.listener != null) {
            updateListener.response.listener.onNoUpdate();
        }
        if (updateListener.response.upgradeForced) {
            AppUpgrade.exitApp(updateListener.response.upgrade.context);
        } else {
            DownloadConfigure configure = MyApplication.getDownloadHelper().getConfiguration();
            configure.setDao(YGDownloadDao.getInstance());
            MyApplication.getDownloadHelper().setConfiguration(configure);
            MyApplication.getDownloadHelper().getScheduler().setDao(YGDownloadDao.getInstance());
        }
    }
}
