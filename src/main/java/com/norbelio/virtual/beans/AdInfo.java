/*
 * Holds the ad answer. data stays null when the answer has none, so callers must check it before
 * reading the image and link urls.
 */
package com.norbelio.virtual.beans;

/**
 * The answer of Poster.GetAdvert: the ad image (imgkurl) and the page it links to (linkurl).
 */
public class AdInfo extends StatusInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String imgkurl;
        private String linkurl;

        public String getImgkurl() {
            return imgkurl;
        }

        public String getLinkurl() {
            return linkurl;
        }
    }
}
