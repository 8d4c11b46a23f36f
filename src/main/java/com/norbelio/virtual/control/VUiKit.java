/*
 * Static holder for one AndroidDeferredManager, made once when the class loads; every call to
 * defer returns that same instance.
 */
package com.norbelio.virtual.control;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * The presenters run their background work on one deferred manager; its done and fail callbacks
 * run on the main thread.
 */
public class VUiKit {

    private static final AndroidDeferredManager deferredManager = new AndroidDeferredManager();

    public static AndroidDeferredManager defer() {
        return deferredManager;
    }
}
