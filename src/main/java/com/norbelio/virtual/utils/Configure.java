/*
 * Holds the avatar file path and three launch flags kept in SharedPreferences through SPUtils. The
 * first-load flag clears itself when read. The first-launch flag keeps its value until
 * setFirstLaunch changes it.
 */
package com.norbelio.virtual.utils;

import android.os.Environment;

import com.norbelio.virtual.Const;
import com.norbelio.virtual.MyApplication;

import java.io.File;

public class Configure {
    /**
     * The avatar image file: the camera writes it, the crop is saved over it and the upload reads
     * it.
     */
    public static final String aCameraFielUrl = new File(
            Environment.getExternalStorageDirectory(), "avatar.png").getPath();

    /** Set once the device has been reported on the app's first load. */
    private static final String KEY_FIRST_LOAD = "first load reported";

    /**
     * True on the first load only: the flag is cleared as it is read.
     */
    public static boolean isFirstLoad() {
        // The default true applies when the key was never stored, so a fresh install reads true
        // once and false from then on.
        boolean first = (Boolean) SPUtils.get(MyApplication.getAppContext(), KEY_FIRST_LOAD, true);
        if (first) {
            SPUtils.put(MyApplication.getAppContext(), KEY_FIRST_LOAD, false);
        }
        return first;
    }

    public static boolean isFirstLaunch() {
        // Unlike isFirstLoad, reading this flag does not change it. It stays true until
        // setFirstLaunch(false) is called.
        return (Boolean) SPUtils.get(MyApplication.getAppContext(),
                Const.KEY_FIRST_LAUNCH_NEW_VERSION, true);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        SPUtils.put(MyApplication.getAppContext(), Const.KEY_FIRST_LAUNCH_NEW_VERSION, firstLaunch);
    }
}
