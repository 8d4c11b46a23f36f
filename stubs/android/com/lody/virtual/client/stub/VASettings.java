// Stands in for the clone engine (com.lody.virtual), which can't be had: the settings the app sets
// before the engine starts. The stand-in reads none of them.
package com.lody.virtual.client.stub;

public class VASettings {

    public static boolean ENABLE_IO_REDIRECT = false;

    public static boolean ENABLE_INNER_SHORTCUT = true;
}
