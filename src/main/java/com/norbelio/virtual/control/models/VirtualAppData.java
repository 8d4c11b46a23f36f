/*
 * Holds one clone as a database row and a grid tile. The constructor builds the row key from the
 * package and the user id, so each copy of an app gets its own row. Of the fields, only launching
 * is left out of the table; it lives on the in-memory object, and HomePresenterImpl sets it while
 * a launch runs.
 */
package com.norbelio.virtual.control.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A clone as the home grid shows it and VirtualAppDao stores it. vipLevel is the copy's engine
 * user id: the first copy of an app (0) is free, the others need VIP. The "添加应用" tile is one
 * too, with no package.
 */
@DatabaseTable(tableName = "virtual_app")
public class VirtualAppData {

    /** Package and user id, so each copy is one row. */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String packageName;
    @DatabaseField
    private String apkPath;
    /**
     * This is the engine user id the copy was installed under. HomePresenterImpl passes it to
     * install, launch, uninstall and shortcut calls.
     */
    @DatabaseField
    private int vipLevel;
    private boolean launching;

    /**
     * ORMLite builds loaded rows through this package-private constructor and then fills the
     * annotated fields.
     */
    VirtualAppData() {
        // for ORMLite
    }

    public VirtualAppData(String name, String packageName, String apkPath, int vipLevel) {
        this.id = packageName + "@" + vipLevel;
        this.name = name;
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.vipLevel = vipLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isLaunching() {
        return launching;
    }

    public void setLaunching(boolean launching) {
        this.launching = launching;
    }

    @Override
    public String toString() {
        return "VirtualAppData{name=" + name + ", packageName=" + packageName + ", apkPath=" + apkPath
                + ", vipLevel=" + vipLevel + ", launching=" + launching + "}";
    }
}
