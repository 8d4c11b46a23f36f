/*
 * Handles an install request: it toasts the path, installs the APK into the virtual engine, then
 * toasts the package name on success or the error on failure.
 */
package com.norbelio.virtual.control.delegate;

import android.content.Context;

import com.norbelio.virtual.utils.ToastUtil;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;

/**
 * Set in the engine's server process: installs an APK a clone asks to install and reports it.
 */
public class MyAppRequestListener implements VirtualCore.AppRequestListener {

    private final Context context;

    public MyAppRequestListener(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(String path) {
        ToastUtil.show(context, "正在安装: " + path);
        // The flag argument is 0; the result's isSuccess decides which toast follows.
        InstallResult result = VirtualCore.get().installPackage(path, 0);
        if (result.isSuccess) {
            ToastUtil.show(context, "安装成功: " + result.packageName);
        } else {
            ToastUtil.show(context, "安装失败: " + result.error);
        }
    }
}
