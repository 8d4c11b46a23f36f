/*
 * Formats byte counts and transfer speeds with binary units and two decimals. The US locale makes
 * the decimal separator always a dot.
 */
package com.norbelio.virtual.utils;

import java.util.Locale;

public class StorageUtil {

    /** A byte count as text: 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB". */
    public static String formatSize(long bytes) {
        // Counts below 1024, negatives included, stay whole with no decimals.
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024f);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024 * 1024));
    }

    /** A speed in bytes per second as text, e.g. "1.50KB/s". */
    public static String formatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }
}
