/*
 * Maps a device id per user. For example, "123456789012345" with userId 7 gives the tail "007" and
 * the id "123456789012007". An id of three characters or fewer gets the tail appended instead.
 */
package com.norbelio.virtual.control.delegate;

import com.lody.virtual.client.core.VirtualCore;

/**
 * Gives each copy its own device id: the device's own with its tail replaced by the copy's user
 * id, so it keeps its length and stays the same for the copy.
 */
public class MyPhoneInfoDelegate implements VirtualCore.PhoneInfoDelegate {

    @Override
    public String getDeviceId(String oldDeviceId, int userId) {
        if (oldDeviceId == null) {
            return null;
        }
        String tail = String.format("%03d", userId);
        if (oldDeviceId.length() <= tail.length()) {
            return oldDeviceId + tail;
        }
        return oldDeviceId.substring(0, oldDeviceId.length() - tail.length()) + tail;
    }
}
