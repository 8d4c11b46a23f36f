/*
 * Carries the version check. An absent type stays 0, the same value as a current client, and
 * remark and url may then be null.
 */
package com.norbelio.virtual.beans;

/**
 * The answer of Edition.GetPartner: type 0 when the client is current, 1 for an upgrade, 2 for a
 * forced one, with its remark and the url of the package.
 */
public class LastestVersionInfo extends StatusInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int type;
        private String remark;
        private String url;

        public int getType() {
            return type;
        }

        public String getRemark() {
            return remark;
        }

        public String getUrl() {
            return url;
        }
    }
}
