/*
 * Runs the home grid's actions against the clone engine (VirtualCore) off the main thread through
 * VUiKit.defer(). It reports results to the HomeView in done or always callbacks. The constructor
 * registers itself with the view. start() loads the grid. addApp picks the next free engine user
 * id for a package and installs under it, and that id becomes the tile's vipLevel. Every later
 * call (launch, uninstall, shortcut) passes that same vipLevel back to the engine as the user id,
 * so the tile and the engine copy stay paired.
 */
package com.norbelio.virtual.control.repo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.norbelio.virtual.Const;
import com.norbelio.virtual.beans.database.VirtualAppDao;
import com.norbelio.virtual.control.VUiKit;
import com.norbelio.virtual.control.models.AppInfoLite;
import com.norbelio.virtual.control.models.VirtualAppData;
import com.norbelio.virtual.network.NetHelper;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.remote.InstallResult;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The home grid's clones: loads the saved ones, installs, launches, removes them in the clone
 * engine and puts their shortcuts on the desktop.
 */
public class HomePresenterImpl implements HomeContract.HomePresenter {

    /**
     * This tile is built with a null package and always sits last in the loaded list.
     */
    private static final String ADD_APP_NAME = "添加应用";

    private final HomeContract.HomeView view;
    private final Activity activity;

    public HomePresenterImpl(HomeContract.HomeView view) {
        this.view = view;
        this.activity = view.getActivity();
        // The view gets the presenter during construction, so it can call start() as soon as this
        // returns.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        dataChanged();
    }

    /**
     * Loads the saved clones and ends the list with the "添加应用" tile, which has no package.
     */
    @Override
    public void dataChanged() {
        VUiKit.defer().when(new Callable<List<VirtualAppData>>() {
            @Override
            public List<VirtualAppData> call() throws Exception {
                List<VirtualAppData> list = new ArrayList<>(VirtualAppDao.getInstance().queryAll());
                // The tile is added after the saved rows, so it stays at the end of the list even
                // when no clones are saved.
                list.add(new VirtualAppData(ADD_APP_NAME, null, null, 0));
                return list;
            }
        }).done(new DoneCallback<List<VirtualAppData>>() {
            @Override
            public void onDone(List<VirtualAppData> list) {
                view.onAppsLoaded(list);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable e) {
                view.showError(e);
            }
        });
    }

    /**
     * Installs the app into the engine under the lowest free user id: a package already cloned
     * gets another copy. The copy's user id is its vipLevel.
     */
    @Override
    public void addApp(final AppInfoLite info) {
        // The install runs in the background, and only the finished VirtualAppData reaches the
        // view.
        VUiKit.defer().when(new Callable<VirtualAppData>() {
            @Override
            public VirtualAppData call() {
                VirtualCore core = VirtualCore.get();
                int userId = 0;
                // The lock is on the shared VirtualCore object, so two adds of the same package in
                // this process cannot both find the same free id. Example: with users 0 and 1
                // already installed, the loop stops at 2.
                synchronized (core) {
                    while (core.isAppInstalledAsUser(userId, info.packageName)) {
                        userId++;
                    }
                    // User 0 means the package is not in the engine yet, so it is installed from
                    // the file path with flags 0. Higher ids only add an existing engine package
                    // to another user.
                    if (userId == 0) {
                        InstallResult result = core.installPackage(info.path, 0);
                        if (!result.isSuccess) {
                            throw new IllegalStateException("install failed: " + result.error);
                        }
                    } else if (!core.installPackageAsUser(userId, info.packageName)) {
                        throw new IllegalStateException("install failed: " + info.packageName + " #" + userId);
                    }
                }
                // The returned row is not saved here; it is only handed to view.onAppAdded.
                return new VirtualAppData(loadLabel(info), info.packageName, info.path, userId);
            }
        }).done(new DoneCallback<VirtualAppData>() {
            @Override
            public void onDone(VirtualAppData data) {
                view.onAppAdded(data);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable e) {
                // A failed install is only printed, and the view gets no callback.
                e.printStackTrace();
            }
        });
    }

    /** The label from the device's package manager (the installed app or the APK file). */
    private String loadLabel(AppInfoLite info) {
        PackageManager pm = activity.getPackageManager();
        try {
            return pm.getApplicationInfo(info.packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo archive = info.path == null ? null : pm.getPackageArchiveInfo(info.path, 0);
            if (archive != null) {
                // Both source paths are pointed at the file so that loadLabel can read resources
                // from the archive.
                archive.applicationInfo.sourceDir = info.path;
                archive.applicationInfo.publicSourceDir = info.path;
                return archive.applicationInfo.loadLabel(pm).toString();
            }
            return info.packageName;
        }
    }

    @Override
    public void deleteApp(VirtualAppData data) {
        // Only the engine copy for this user id is removed. This method touches neither
        // VirtualAppDao nor the view.
        VirtualCore.get().uninstallPackageAsUser(data.getPackageName(), data.getVipLevel());
    }

    /**
     * The tile stays launching until the engine has started the copy.
     */
    @Override
    public void launchApp(final VirtualAppData data) {
        // The flag is set before the background work starts, so a refresh during the launch shows
        // the tile as launching.
        data.setLaunching(true);
        // The open is counted before the launch is tried, so it is counted even when the launch
        // fails.
        NetHelper.addOpenCount(data.getPackageName());
        VUiKit.defer().when(new Callable<Integer>() {
            @Override
            public Integer call() {
                Intent intent = VirtualCore.get().getLaunchIntent(data.getPackageName(), data.getVipLevel());
                // A null intent means the engine has no launchable activity for this package under
                // this user id. The exception turns that into a rejection.
                if (intent == null) {
                    throw new IllegalStateException("not launchable: " + data);
                }
                return VActivityManager.get().startActivity(intent, data.getVipLevel());
            }
        }).always(new AlwaysCallback<Integer, Throwable>() {
            // The always callback runs on both success and failure. So launching is cleared and
            // the tile is refreshed in every case.
            @Override
            public void onAlways(Promise.State state, Integer resolved, Throwable rejected) {
                if (rejected != null) {
                    rejected.printStackTrace();
                }
                data.setLaunching(false);
                view.onAppRefresh(data);
            }
        });
    }

    /**
     * Puts a desktop shortcut that opens ShortCutActivity with the copy's launch intent and user id.
     */
    @Override
    public void createShortcut(VirtualAppData data) {
        Intent launch = VirtualCore.get().getLaunchIntent(data.getPackageName(), data.getVipLevel());
        // Without a launch intent, no shortcut is made and nothing is reported.
        if (launch == null) {
            return;
        }
        Intent shortcut = new Intent(Intent.ACTION_MAIN);
        shortcut.setClassName(activity.getPackageName(), Const.SHORTCUT_ACTIVITY_NAME);
        // The engine intent travels as a URI string together with the user id, so the shortcut
        // activity can rebuild the intent and start it for the same copy.
        shortcut.putExtra("_VA_|_uri_", launch.toUri(0));
        shortcut.putExtra("_VA_|_user_id_", data.getVipLevel());

        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.getName());
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, loadIcon(data.getPackageName()));
        // With "duplicate" set to false, the launcher is asked not to add a second shortcut when
        // one already exists.
        install.putExtra("duplicate", false);
        activity.sendBroadcast(install);
    }

    private Bitmap loadIcon(String packageName) {
        PackageManager pm = activity.getPackageManager();
        Drawable icon;
        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager does not know the package, the shortcut falls back to the
            // system's default activity icon.
            icon = pm.getDefaultActivityIcon();
        }
        // Drawables without an intrinsic size report 0 or less, so 96 pixels is used instead. The
        // bitmap is square, using the width for both sides.
        int size = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
