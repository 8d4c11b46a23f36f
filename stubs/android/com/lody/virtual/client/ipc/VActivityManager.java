// Stands in for the clone engine (com.lody.virtual), which can't be had: starting a clone. The
// stand-in runs no clone process; it starts the real package's launch intent through Android and
// calls the delegates the engine would call as the clone starts (component, task label, device id).
package com.lody.virtual.client.ipc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.helper.utils.VLog;

public class VActivityManager {

    private static final VActivityManager INSTANCE = new VActivityManager();

    public static VActivityManager get() {
        return INSTANCE;
    }

    /** Starts the copy of the intent's package under the user id: 0 when started, -1 when not installed. */
    public int startActivity(Intent intent, int userId) {
        VirtualCore core = VirtualCore.get();
        Context context = core.getContext();
        String packageName = intent.getPackage() != null ? intent.getPackage()
                : intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
        if (packageName == null || !core.isAppInstalledAsUser(userId, packageName)) {
            return -1;
        }
        Intent launch = new Intent(intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (core.getComponentDelegate() != null) {
            core.getComponentDelegate().beforeStartActivity(launch, userId);
        }
        if (core.getTaskDescriptionDelegate() != null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
            String label = info != null ? info.loadLabel(context.getPackageManager()).toString() : packageName;
            // The delegate's task description is only logged. The recents entry keeps the real
            // app's own label, unlike the engine, which applies it.
            ActivityManager.TaskDescription task = core.getTaskDescriptionDelegate()
                    .getTaskDescription(new ActivityManager.TaskDescription(label), userId);
            VLog.i("VActivityManager", "%s #%d task label: %s", packageName, userId, task.getLabel());
        }
        if (core.getPhoneInfoDelegate() != null) {
            // The delegate's device id is only logged. The launched app still reads the device's
            // own id, unlike in the engine.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            VLog.i("VActivityManager", "%s #%d device id: %s", packageName, userId,
                    core.getPhoneInfoDelegate().getDeviceId(deviceId, userId));
        }
        context.startActivity(launch);
        return 0;
    }
}
