/*
 * Handles the cancel button of the update dialog. It first tells the check listener there is
 * nothing to wait for. A forced upgrade then exits the app; otherwise YGDownloadDao is set again
 * on both the download configuration and the scheduler, restoring what UpdateClickListener clears.
 */
package com.norbelio.virtual;

import android.view.View;

import com.norbelio.virtual.download.database.DownloadConfigure;
import com.norbelio.virtual.download.database.YGDownloadDao;

class CancelClickListener implements View.OnClickListener {
    final CheckVersionResponse response;

    CancelClickListener(CheckVersionResponse response) {
        this.response = response;
    }

    @Override
    public void onClick(View v) {
        if (response.listener != null) {
            response.listener.onNoUpdate();
        }
        if (response.upgradeForced) {
            AppUpgrade.exitApp(response.upgrade.context);
        } else {
            DownloadConfigure configure = MyApplication.getDownloadHelper().getConfiguration();
            configure.setDao(YGDownloadDao.getInstance());
            MyApplication.getDownloadHelper().setConfiguration(configure);
            MyApplication.getDownloadHelper().getScheduler().setDao(YGDownloadDao.getInstance());
        }
    }
}
