/*
 * Reads the SIM serial and the device id from TelephonyManager. A null answer or a
 * SecurityException thrown for a missing permission becomes an empty string, so callers never
 * receive null.
 */
package com.norbelio.virtual.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Identifiers of the phone; each is empty when the device won't tell (no SIM, no permission).
 */
public class PhoneStateUtil {

    public static String getSimNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The serial can be null, for example when no SIM is present.
            String number = tm.getSimSerialNumber();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
