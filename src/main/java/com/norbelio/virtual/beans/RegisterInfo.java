/*
 * Holds the registration answer. userid is an int, so it reads 0 when absent, and data itself is
 * null when the answer has none.
 */
package com.norbelio.virtual.beans;

/**
 * The answer of User.UserReg: the registered mobile and its user id.
 */
public class RegisterInfo extends StatusInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String mobile;
        private int userid;

        public String getMobile() {
            return mobile;
        }

        public int getUserid() {
            return userid;
        }
    }
}
