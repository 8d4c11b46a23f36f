/*
 * The same string field serves both answers; its meaning depends on the call.
 */
package com.norbelio.virtual.beans;

/**
 * A plain text answer: the share link (Abouts.GetGfurl) or the notice (Abouts.Notice).
 */
public class GFInfo extends StatusInfo {
    private String data;

    public String getData() {
        return data;
    }
}
