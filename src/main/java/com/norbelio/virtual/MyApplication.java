/*
 * Application class that sets the virtual core's settings and starts it while the base context is
 * attached. In onCreate it sets up app-wide helpers, restores the most recent user and creates the
 * shared download helper. It then initializes the core with per-process callbacks: the main
 * process installs preset packages once, virtual processes get their delegates, and the server
 * process gets the app request listener. Static getters expose the instance, download helper,
 * context and process name to the rest of the app.
 */
package com.norbelio.virtual;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norbelio.virtual.beans.database.User;
import com.norbelio.virtual.beans.database.UserDao;
import com.norbelio.virtual.control.delegate.MyAppRequestListener;
import com.norbelio.virtual.control.delegate.MyComponentDelegate;
import com.norbelio.virtual.control.delegate.MyPhoneInfoDelegate;
import com.norbelio.virtual.control.delegate.MyTaskDescriptionDelegate;
import com.norbelio.virtual.download.database.YGDownloadDao;
import com.norbelio.virtual.download.database.YGDownloadHelper;
import com.norbelio.virtual.utils.AppUtil;
import com.norbelio.virtual.utils.ImageLoaderUtil;
import com.norbelio.virtual.utils.SPUtils;
import com.norbelio.virtual.utils.ToastUtil;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.stub.VASettings;
import com.lody.virtual.helper.utils.VLog;
import com.lody.virtual.remote.InstallResult;
import com.umeng.socialize.PlatformConfig;

import jonathanfinerty.once.Once;

public class MyApplication extends Application {
    public static final String FIRST_LOAD_KEY = "first_load";
    /**
     * Package names copied into the virtual environment on first load; any not found on the device
     * is skipped.
     */
    private static final String[] PRESET_PACKAGES = {
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.google.android.gms",
            "com.google.android.backuptransport",
            "com.google.android.backup",
            "com.google.android.configupdater",
            "com.google.android.syncadapters.contacts",
            "com.google.android.feedback",
            "com.google.android.onetimeinitializer",
            "com.google.android.partnersetup",
            "com.google.android.setupwizard",
            "com.google.android.syncadapters.calendar",
            "com.tencent.mobileqq",
            "com.tencent.mm"
    };


    /**
     * Process-wide statics: processName is set in attachBaseContext and the others in onCreate,
     * and their getters return null before that.
     */
    private static MyApplication instance;
    private static YGDownloadHelper downloadHelper;
    private static Context appContext;
    private static String processName;

    public static MyApplication getInstance() {
        return instance;
    }

    public static YGDownloadHelper getDownloadHelper() {
        return downloadHelper;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getProcessName() {
        return processName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        processName = AppUtil.getProcessName(base);
        // Both settings are assigned before startup is called below.
        VASettings.ENABLE_IO_REDIRECT = true;
        VASettings.ENABLE_INNER_SHORTCUT = false;
        super.attachBaseContext(base);
        // A startup failure is only printed and does not stop the application from being created.
        try {
            VirtualCore.get().startup(base);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and the helpers below, so getInstance already works in
        // anything they call.
        instance = this;
        super.onCreate();
        appContext = getApplicationContext();

        configureSocialPlatforms();
        ImageLoaderUtil.init(appContext);
        restoreRecentUser();

        // onCreate runs in each process of the app, so every process creates its own helper before
        // the process-specific callbacks.
        downloadHelper = new YGDownloadHelper(appContext);
        YGDownloadDao.getInstance().pauseUnfinished();

        VirtualCore virtualCore = VirtualCore.get();
        virtualCore.initialize(new VirtualCore.VirtualInitializer() {

            @Override
            public void onMainProcess() {
                Once.initialise(MyApplication.this);
                // The flag defaults to true, so preset installation runs on the first main-process
                // start and is then switched off for later starts.
                if ((Boolean) SPUtils.get(MyApplication.getInstance().getApplicationContext(), FIRST_LOAD_KEY, true)) {
                    installPresetPackages();
                    SPUtils.put(MyApplication.getInstance().getApplicationContext(), FIRST_LOAD_KEY, false);
                }
            }

            @Override
            public void onVirtualProcess() {
                // Each virtual process gets its own component, phone-info and task-description
                // delegates.
                virtualCore.setComponentDelegate(new MyComponentDelegate());
                virtualCore.setPhoneInfoDelegate(new MyPhoneInfoDelegate());
                virtualCore.setTaskDescriptionDelegate(new MyTaskDescriptionDelegate());
            }

            @Override
            public void onServerProcess() {
                virtualCore.setAppRequestListener(new MyAppRequestListener(MyApplication.this));
            }
        });
    }

    /**
     * For each preset package not yet in the core, looks up its APK path through the unhooked
     * package manager and installs that path; failed installs are logged, and any exception, such
     * as a package missing from the device, is swallowed so the loop goes on.
     */
    private void installPresetPackages() {
        VirtualCore virtualCore = VirtualCore.get();
        PackageManager packageManager = virtualCore.getUnHookPackageManager();
        for (String packageName : PRESET_PACKAGES) {
            if (!virtualCore.isAppInstalled(packageName)) {
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    String apkPath = info.sourceDir;
                    InstallResult res = VirtualCore.get().installPackage(apkPath, 34);
                    if (!res.isSuccess) {
                        VLog.e(getClass().getSimpleName(), "Warning: Unable to install app %s: %s.",
                                info.packageName, res.error);
                    }
                } catch (Throwable tr) {
                    /* ignore */
                }
            }
        }
    }

    /**
     * Returns true when a recent user was found and loaded into the User singleton; false leaves
     * the singleton as it was.
     */
    public static boolean restoreRecentUser() {
        boolean hadRestore = false;
        User user = UserDao.getInstance().queryRecentUser();
        if (user != null) {
            hadRestore = true;
            User.getInstance().setUser(user);
        }
        return hadRestore;
    }

    /**
     * Registers app credentials for two social login platforms.
     */
    public static void configureSocialPlatforms() {
        //微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Uses the application context, so it needs no activity, but only works after onCreate has set
     * that context.
     */
    public static void showToast(String msg) {
        ToastUtil.show(getAppContext(), msg);
    }
}
