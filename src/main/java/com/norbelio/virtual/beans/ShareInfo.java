/*
 * Holds the share answer. The link has no field of its own, so it is taken from within content.
 * data may be null.
 */
package com.norbelio.virtual.beans;

/**
 * The answer of Abouts.GetShare: the share title and its content, which holds the link.
 */
public class ShareInfo extends StatusInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
