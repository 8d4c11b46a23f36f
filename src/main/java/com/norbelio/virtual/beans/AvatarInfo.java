/*
 * Holds the avatar upload answer. getData returns null when no data came, and url is kept as
 * received.
 */
package com.norbelio.virtual.beans;

/**
 * The answer of Usercheck.UploadAvatar: the url of the stored avatar.
 */
public class AvatarInfo extends StatusInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
