/*
 * Collects stateless helpers for phone number checks, process and package lookups, status bar
 * color, sharing, network type, login results, the soft keyboard and installing into the clone
 * engine.
 */
package com.norbelio.virtual.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;
import com.norbelio.virtual.beans.database.User;

import java.util.List;
import java.util.regex.Pattern;

public class AppUtil {
    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhoneNumber(String number) {
        return number != null && PHONE_NUMBER.matcher(number).matches();
    }

    /** The name of the process this code runs in, or null when the system does not list it. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null. In that case, or when no entry has this pid, the
        // result is null.
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Below API 21 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // When the package lookup fails, this returns 0.
        return info == null ? 0 : info.versionCode;
    }

    /** The app's package, version name and version code. */
    public static String getAppInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return context.getPackageName();
        }
        // The format is the package, a space, the version name, and the version code in
        // parentheses.
        return info.packageName + " " + info.versionName + " (" + info.versionCode + ")";
    }

    /** The device and the Android version it runs, and the version the app targets. */
    public static String getBuildInfo(Context context) {
        return Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), target API "
                + context.getApplicationInfo().targetSdkVersion;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Offers the text to other apps through Android's share sheet. */
    public static void shareText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // This is false when there is no active network, when it is not connected, or when it is
        // Wi-Fi or another type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Hands the login result back to the screen that started the login screen for a result
     * (LoginActivity.start), with the extras it was started with.
     */
    public static void handleLogin(Activity loginActivity) {
        loginActivity.setResult(Activity.RESULT_OK, new Intent().putExtras(loginActivity.getIntent()));
    }

    /**
     * After a password reset the session ends, so the user logs in again with the new password:
     * the stored login is cleared, the mobile is kept for the login screen, which fills it in on
     * this result.
     */
    public static void relogin(Activity activity) {
        // The mobile is read before recycleUser clears the stored login, then written back
        // afterwards.
        String mobile = User.getInstance().getMobile();
        User.getInstance().recycleUser();
        User.getInstance().setMobile(mobile);
        activity.setResult(Activity.RESULT_OK);
    }

    /** Hides the soft keyboard of the title bar's activity before it is finished. */
    public static void handleLeftBack(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast assumes the context is an Activity. Nothing is hidden when no view has focus.
        if (imm != null && ((Activity) context).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Installs the APK file into the clone engine, with the flags MyApplication uses. */
    public static void processApk(Context context, String apkPath) {
        // The flags 34 are passed to the engine as they stand. A failure is only logged, and the
        // caller gets no result.
        InstallResult res = VirtualCore.get().installPackage(apkPath, 34);
        if (!res.isSuccess) {
            LogUtil.log("AppUtil", "Unable to install " + apkPath + ": " + res.error);
        }
    }
}
