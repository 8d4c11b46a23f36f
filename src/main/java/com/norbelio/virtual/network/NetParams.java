/*
 * Collects one API request's text parameters in a map, with "service" set by create(). Callers add
 * arguments with addParam and call build() once before the map is used, so that services needing
 * login carry the user's userid and token.
 */
package com.norbelio.virtual.network;

import com.norbelio.virtual.beans.database.User;

import java.util.HashMap;

/**
 * The parameters of one API request: "service" names the server's Class.Method, the other
 * entries are its arguments, all as text.
 */
public class NetParams extends HashMap<String, String> {
    private boolean needLogin;

    /**
     * needLogin marks a service that acts for the logged-in user: build() then adds the user's
     * userid and token.
     */
    public static NetParams create(String service, boolean needLogin) {
        NetParams params = new NetParams();
        params.put("service", service);
        params.needLogin = needLogin;
        return params;
    }

    /** A null value is stored as empty text, which RequestUtil.buildUrl leaves out. */
    public void addParam(String key, String value) {
        put(key, value == null ? "" : value);
    }

    public void addParam(String key, long value) {
        // Example: 42 is stored as "42".
        put(key, String.valueOf(value));
    }

    /**
     * Adds the logged-in user's userid and token when the service needs them. Without a login
     * nothing is added, and the server answers that userid is missing (login required).
     */
    public void build() {
        User user = User.getInstance();
        // A service created with needLogin false never gets userid or token, even when a user is
        // logged in.
        if (needLogin && user.isLogin()) {
            put("userid", String.valueOf(user.getUserId()));
            put("token", user.getToken());
        }
    }
}
