// Stands in for the clone engine (com.lody.virtual), which can't be had: the answer of
// VirtualCore.installPackage.
package com.lody.virtual.remote;

public class InstallResult {

    public boolean isSuccess;

    public String error;

    public String packageName;
}
