/*
 * Carries a chosen app's package, APK path and fastOpen flag between components as a Parcelable.
 */
package com.norbelio.virtual.control.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app chosen in the picker, as it is handed back to the home screen.
 */
public class AppInfoLite implements Parcelable {

    public String packageName;
    public String path;
    public boolean fastOpen;

    public AppInfoLite(String packageName, String path, boolean fastOpen) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
    }

    /**
     * Reads in the exact order writeToParcel writes: package name, path, then one byte for
     * fastOpen. Changing one side alone corrupts the rest.
     */
    protected AppInfoLite(Parcel in) {
        packageName = in.readString();
        path = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        fastOpen = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(path);
        dest.writeByte((byte) (fastOpen ? 1 : 0));
    }

    /**
     * Android rebuilds the object through this field, so it must stay public static and keep the
     * name CREATOR.
     */
    public static final Creator<AppInfoLite> CREATOR = new Creator<AppInfoLite>() {
        @Override
        public AppInfoLite createFromParcel(Parcel in) {
            return new AppInfoLite(in);
        }

        @Override
        public AppInfoLite[] newArray(int size) {
            return new AppInfoLite[size];
        }
    };
}
