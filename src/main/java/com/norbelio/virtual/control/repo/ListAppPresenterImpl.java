/*
 * Builds the picker's list off the main thread with VUiKit.defer(). start() shows the loading
 * state, then either queries the package manager for launchable apps or scans selectFrom for APK
 * archives. The view gets the full list in one showApps call. No error callback is attached, so a
 * failed load leaves the view in its loading state.
 */
package com.norbelio.virtual.control.repo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norbelio.virtual.control.VUiKit;
import com.norbelio.virtual.control.models.VirtualAppInfo;

import org.jdeferred.DoneCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads the picker's apps in the background: the device's launchable apps, or the APK files in
 * selectFrom when it is given.
 */
public class ListAppPresenterImpl implements ListAppContract.ListAppPresenter {

    private final Activity activity;
    private final ListAppContract.ListAppView view;
    /**
     * When this is null, the picker lists device apps. Otherwise it names the directory whose APK
     * files are listed.
     */
    private final File selectFrom;

    public ListAppPresenterImpl(Activity activity, ListAppContract.ListAppView view, File selectFrom) {
        this.activity = activity;
        this.view = view;
        this.selectFrom = selectFrom;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showLoading();
        VUiKit.defer().when(new Callable<List<VirtualAppInfo>>() {
            @Override
            public List<VirtualAppInfo> call() {
                // The constructor fixes the source: selectFrom decides the mode for every start()
                // call.
                return selectFrom == null ? loadInstalledApps() : loadApkFiles();
            }
        }).done(new DoneCallback<List<VirtualAppInfo>>() {
            @Override
            public void onDone(List<VirtualAppInfo> list) {
                view.showApps(list);
            }
        });
    }

    private List<VirtualAppInfo> loadInstalledApps() {
        PackageManager pm = activity.getPackageManager();
        List<VirtualAppInfo> list = new ArrayList<>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            // This app's own package is skipped, and so is any package with no launcher intent,
            // such as a service-only or system component package.
            if (!app.packageName.equals(activity.getPackageName()) && pm.getLaunchIntentForPackage(app.packageName) != null) {
                // The icon and label are loaded here in the background, so the view only binds
                // ready Drawables.
                list.add(new VirtualAppInfo(app.packageName, app.sourceDir, true, app.loadLabel(pm), app.loadIcon(pm)));
            }
        }
        return list;
    }

    private List<VirtualAppInfo> loadApkFiles() {
        PackageManager pm = activity.getPackageManager();
        List<VirtualAppInfo> list = new ArrayList<>();
        // listFiles returns null when selectFrom is not a readable directory, which gives an empty
        // list. The listing is not recursive.
        File[] files = selectFrom.listFiles();
        if (files != null) {
            for (File file : files) {
                // The extension check ignores case, so "GAME.APK" counts. A file the package
                // manager cannot parse returns null and is skipped.
                PackageInfo pkg = file.getName().toLowerCase().endsWith(".apk") ? pm.getPackageArchiveInfo(file.getPath(), 0) : null;
                if (pkg != null) {
                    // The label and icon are read from the archive through these paths.
                    pkg.applicationInfo.sourceDir = file.getPath();
                    pkg.applicationInfo.publicSourceDir = file.getPath();
                    list.add(new VirtualAppInfo(pkg.packageName, file.getPath(), false,
                            pkg.applicationInfo.loadLabel(pm), pkg.applicationInfo.loadIcon(pm)));
                }
            }
        }
        return list;
    }
}
