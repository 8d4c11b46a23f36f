/*
 * Carries one picker entry from ListAppPresenterImpl to the view. It holds the package, where it
 * is read from, the label and icon, and whether it came from the device.
 */
package com.norbelio.virtual.control.models;

import android.graphics.drawable.Drawable;

/**
 * An app the picker lists: an app installed on the device or an APK file.
 */
public class VirtualAppInfo {

    public String packageName;
    /**
     * For device apps this is the app's sourceDir; for archives it is the APK file's own path.
     */
    public String path;
    /**
     * ListAppPresenterImpl sets this to true for installed device apps and false for APK files.
     */
    public boolean fastOpen;
    public CharSequence name;
    public Drawable icon;

    public VirtualAppInfo(String packageName, String path, boolean fastOpen, CharSequence name, Drawable icon) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
        this.name = name;
        this.icon = icon;
    }
}
