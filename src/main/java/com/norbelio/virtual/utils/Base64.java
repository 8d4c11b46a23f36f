/*
 * Encodes text as Base64 through Android's encoder.
 */
package com.norbelio.virtual.utils;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /** The Base64 of the text's UTF-8 bytes, on one line. */
    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
    }
}
