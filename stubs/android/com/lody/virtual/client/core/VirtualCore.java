// Stands in for the clone engine (com.lody.virtual), which can't be had. A plain stand-in, not the
// engine: it keeps the list of installed clones (package, engine user id, APK path) in a small file
// in the app's files dir, and a clone is launched by starting the real package's launch intent
// through Android (see VActivityManager). Only the members the app calls are here.
package com.lody.virtual.client.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.RemoteException;

import com.lody.virtual.remote.InstallResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VirtualCore {

    /** One line a clone: package, user id and APK path, tab-separated. */
    private static final String CLONES_FILE = "virtual_clones.txt";

    private static final VirtualCore INSTANCE = new VirtualCore();

    /**
     * Setup per process kind. initialize runs the one that fits the process it is called in: the
     * app's own process is the main process, PACKAGE:server the server process, and any other
     * PACKAGE:NAME a virtual (clone) process.
     */
    public interface VirtualInitializer {
        void onMainProcess();

        void onVirtualProcess();

        void onServerProcess();
    }

    public interface UiCallback {
        void onAppOpened(String packageName, int userId) throws RemoteException;
    }

    /** Called before a clone's launch intent is started; it may change the intent. */
    public interface ComponentDelegate {
        void beforeStartActivity(Intent intent, int userId);
    }

    /** The device id a clone sees, given the device's own. */
    public interface PhoneInfoDelegate {
        String getDeviceId(String oldDeviceId, int userId);
    }

    /** The recents entry of a clone, given the one its app would have. */
    public interface TaskDescriptionDelegate {
        ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription oldTaskDescription, int userId);
    }

    /** A clone asks the engine to install an APK file. */
    public interface AppRequestListener {
        void onRequestInstall(String path);
    }

    private static class Clone {
        String packageName;
        int userId;
        String apkPath;

        Clone(String packageName, int userId, String apkPath) {
            this.packageName = packageName;
            this.userId = userId;
            this.apkPath = apkPath;
        }
    }

    private Context context;
    private List<Clone> clones;
    private ComponentDelegate componentDelegate;
    private PhoneInfoDelegate phoneInfoDelegate;
    private TaskDescriptionDelegate taskDescriptionDelegate;
    private AppRequestListener appRequestListener;

    public static VirtualCore get() {
        return INSTANCE;
    }

    /** The clone list is read again from this context's files dir. */
    public synchronized void startup(Context context) {
        this.context = context;
        clones = null;
    }

    public Context getContext() {
        return context;
    }

    public void initialize(VirtualInitializer initializer) {
        String processName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    processName = process.processName;
                }
            }
        }
        if (processName.equals(context.getPackageName())) {
            initializer.onMainProcess();
        } else if (processName.equals(context.getPackageName() + ":server")) {
            initializer.onServerProcess();
        } else {
            initializer.onVirtualProcess();
        }
    }

    public void setComponentDelegate(ComponentDelegate delegate) {
        componentDelegate = delegate;
    }

    public ComponentDelegate getComponentDelegate() {
        return componentDelegate;
    }

    public void setPhoneInfoDelegate(PhoneInfoDelegate delegate) {
        phoneInfoDelegate = delegate;
    }

    public PhoneInfoDelegate getPhoneInfoDelegate() {
        return phoneInfoDelegate;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        taskDescriptionDelegate = delegate;
    }

    public TaskDescriptionDelegate getTaskDescriptionDelegate() {
        return taskDescriptionDelegate;
    }

    public void setAppRequestListener(AppRequestListener listener) {
        appRequestListener = listener;
    }

    public AppRequestListener getAppRequestListener() {
        return appRequestListener;
    }

    /** The device's own package manager. */
    public PackageManager getUnHookPackageManager() {
        return context.getPackageManager();
    }

    public synchronized boolean isAppInstalled(String packageName) {
        return find(packageName, -1) != null;
    }

    public synchronized boolean isAppInstalledAsUser(int userId, String packageName) {
        return find(packageName, userId) != null;
    }

    /**
     * Installs the package of the APK file for user 0 (again, when it is there already). The flags
     * are the engine's install options; the stand-in reads none.
     */
    public synchronized InstallResult installPackage(String apkPath, int flags) {
        // Unlike the engine, nothing is copied or set up from the APK: only its path is recorded
        // in the clone list.
        InstallResult result = new InstallResult();
        String packageName = packageOf(apkPath);
        if (packageName == null) {
            result.error = "no package in " + apkPath;
            return result;
        }
        Clone clone = find(packageName, 0);
        if (clone == null) {
            clones.add(new Clone(packageName, 0, apkPath));
        } else {
            clone.apkPath = apkPath;
        }
        save();
        result.isSuccess = true;
        result.packageName = packageName;
        return result;
    }

    /** Adds another copy of an installed package under the given user id. */
    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        Clone installed = find(packageName, -1);
        if (installed == null || find(packageName, userId) != null) {
            return false;
        }
        clones.add(new Clone(packageName, userId, installed.apkPath));
        save();
        return true;
    }

    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        Clone clone = find(packageName, userId);
        if (clone == null) {
            return false;
        }
        clones.remove(clone);
        save();
        return true;
    }

    /** Drops the clones whose package is gone: neither on the device nor its APK file left. */
    public synchronized void checkApp() {
        find(null, -1);
        boolean changed = false;
        for (Iterator<Clone> it = clones.iterator(); it.hasNext(); ) {
            Clone clone = it.next();
            if (!onDevice(clone.packageName) && (clone.apkPath == null || !new File(clone.apkPath).exists())) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    /** A copy runs while a process of its package runs. */
    public boolean isAppRunning(String packageName, int userId) {
        if (!isAppInstalledAsUser(userId, packageName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPackageLaunchable(String packageName) {
        return isAppInstalled(packageName) && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * The intent that opens the copy: the real package's launch intent from the device, with the
     * package set. Null when the copy is not installed or the device can't launch the package.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        if (!isAppInstalledAsUser(userId, packageName)) {
            return null;
        }
        // Every user id gets the same device launch intent, so all copies of a package open the
        // one real app. The engine starts a separate copy per user.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    private boolean onDevice(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package of an APK file, or of the device's package installed from that path. */
    private String packageOf(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
        if (archive != null) {
            return archive.packageName;
        }
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (apkPath.equals(app.sourceDir)) {
                return app.packageName;
            }
        }
        return null;
    }

    /** The clone of the package with the user id (any user for -1); loads the file first. */
    private Clone find(String packageName, int userId) {
        if (clones == null) {
            clones = new ArrayList<>();
            File file = new File(context.getFilesDir(), CLONES_FILE);
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] parts = line.split("\t", -1);
                        if (parts.length == 3) {
                            clones.add(new Clone(parts[0], Integer.parseInt(parts[1]), parts[2].isEmpty() ? null : parts[2]));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (Clone clone : clones) {
            if (clone.packageName.equals(packageName) && (userId == -1 || clone.userId == userId)) {
                return clone;
            }
        }
        return null;
    }

    private void save() {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), CLONES_FILE))) {
            for (Clone clone : clones) {
                writer.write(clone.packageName + "\t" + clone.userId + "\t" + (clone.apkPath == null ? "" : clone.apkPath) + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
