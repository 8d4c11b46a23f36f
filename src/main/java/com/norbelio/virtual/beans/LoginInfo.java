/*
 * Carries the login answer that User.setLoginInfo copies into the session user. userid is an int,
 * so a missing one becomes 0. User.isLogin then stays false, because it needs a positive id and a
 * non-empty token.
 */
package com.norbelio.virtual.beans;

/**
 * The answer of a login (User.UserRegLogin, OAuth.OAuthLogin): the session (userid, token) and
 * the user's profile.
 */
public class LoginInfo extends StatusInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int userid;
        private String token;
        private String nickname;
        private String avatar;
        private String mobile;

        public int getUserid() {
            return userid;
        }

        public String getToken() {
            return token;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
