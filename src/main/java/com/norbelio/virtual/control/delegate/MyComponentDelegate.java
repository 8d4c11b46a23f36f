/*
 * A component delegate that changes nothing: beforeStartActivity leaves every intent and user id
 * as they were.
 */
package com.norbelio.virtual.control.delegate;

import android.content.Intent;

import com.lody.virtual.client.core.VirtualCore;

/**
 * Set in the engine's clone processes. The app starts a clone's components as the clone asks.
 */
public class MyComponentDelegate implements VirtualCore.ComponentDelegate {

    @Override
    public void beforeStartActivity(Intent intent, int userId) {
        // nothing to change
    }
}
