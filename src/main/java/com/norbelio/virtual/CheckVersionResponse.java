/*
 * Handles the server's latest-version reply. It stores the reply on AppUpgrade and, by the reply's
 * type, either notifies the listener or shows the update dialog. The dialog is wired to an
 * UpdateClickListener and a CancelClickListener, which later read upgradeForced, the listener and
 * the upgrade back from this object. Network errors appear as a toast with the error code and
 * message.
 */
package com.norbelio.virtual;

import com.norbelio.virtual.beans.LastestVersionInfo;
import com.norbelio.virtual.dialog.DialogHelper;
import com.norbelio.virtual.network.IResponse;
import com.norbelio.virtual.utils.ToastUtil;

class CheckVersionResponse extends IResponse<LastestVersionInfo> {
    final AppUpgrade.OnCheckVersionListener listener;
    final AppUpgrade upgrade;
    /**
     * Set from the reply type: 1 gives false and 2 gives true, while any other nonzero type keeps
     * the earlier value, false for a fresh response.
     */
    boolean upgradeForced = false;

    CheckVersionResponse(AppUpgrade upgrade, AppUpgrade.OnCheckVersionListener listener) {
        this.upgrade = upgrade;
        this.listener = listener;
    }

    @Override
    public void onData(LastestVersionInfo res) {
        handleVersionInfo(res);
    }

    public void handleVersionInfo(LastestVersionInfo versionInfo) {
        // A null reply is dropped: no listener call and no dialog.
        if (versionInfo != null) {
            upgrade.latestVersionInfo = versionInfo;
            if (versionInfo.getData().getType() == 0) {
                if (listener != null) {
                    listener.onUpgradeRequired();
                }
            } else {
                if (versionInfo.getData().getType() == 1) {
                    upgradeForced = false;
                } else if (versionInfo.getData().getType() == 2) {
                    upgradeForced = true;
                }

                DialogHelper.showUpdateDialog(upgrade.context, versionInfo.getData().getRemark(),
                        new UpdateClickListener(this, versionInfo),
                        new CancelClickListener(this));
            }

        }
    }

    @Override
    public void onError(int error, String msg) {
        super.onError(error, msg);
        ToastUtil.show(upgrade.context, "网络异常[" + error + "] " + msg);
    }
}
