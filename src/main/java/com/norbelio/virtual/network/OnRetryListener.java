/*
 * Callback fired when the retry text in NetworkUI's error view is tapped.
 */
package com.norbelio.virtual.network;

public interface OnRetryListener {
    public void onRetry();
}
