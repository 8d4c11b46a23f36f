/*
 * Holds the logged-in user in one shared instance for the process, and also serves as ORMLite's
 * row type for tbl_user. A login fills the shared instance from a LoginInfo answer, or from a
 * stored row through setUser, and UserDao writes it back. recycleUser ends the session both in the
 * table and in memory.
 */
package com.norbelio.virtual.beans.database;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norbelio.virtual.beans.LoginInfo;

/**
 * A user as stored in tbl_user (one row per userid), and the singleton holding the user of this
 * session (getInstance). A user with a token is logged in.
 */
@DatabaseTable(tableName = "tbl_user")
public class User {

    /** The account kinds; a user's type is the ordinal. */
    public enum Type {
        /**
         * Stored by ordinal: mobile 0, qq 1, sina 2, device 3, weixin 4. Reordering or inserting a
         * constant changes what stored rows mean.
         */
        mobile, qq, sina, device, weixin
    }

    private static final User instance = new User();

    @DatabaseField(id = true, columnName = "userid")
    private int userId;
    @DatabaseField(columnName = "token")
    private String token;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "icon_url")
    private String iconUrl;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "type")
    private int type;
    /** When the user logged in, in epoch milliseconds. */
    @DatabaseField(columnName = "logintime")
    private String logintime;
    /**
     * This is not a table column and setUser does not copy it; only recycleUser and
     * setIsNeedRefresh change it.
     */
    private boolean isNeedRefresh;

    /**
     * ORMLite needs this no-argument constructor to build rows, and recycleUser uses it for an
     * empty user.
     */
    User() {
    }

    public static User getInstance() {
        return instance;
    }

    /** Copies the stored fields of user into this one. */
    public void setUser(User user) {
        userId = user.userId;
        token = user.token;
        nickname = user.nickname;
        iconUrl = user.iconUrl;
        mobile = user.mobile;
        type = user.type;
        logintime = user.logintime;
    }

    /** Takes the session and the profile of a login answer. */
    public void setLoginInfo(LoginInfo.Data data) {
        // type and logintime are left as they were; the caller sets them separately.
        userId = data.getUserid();
        token = data.getToken();
        nickname = data.getNickname();
        iconUrl = data.getAvatar();
        mobile = data.getMobile();
    }

    public boolean isLogin() {
        // For example, userId 0 with a token, or userId 5 with an empty token, is not logged in.
        return userId > 0 && !TextUtils.isEmpty(token);
    }

    /**
     * Logs out: the stored session ends, so it is not restored at the next start, and this user
     * is cleared.
     */
    public void recycleUser() {
        if (isLogin()) {
            // Clearing the token before the save is what makes the stored row count as logged out.
            token = null;
            UserDao.getInstance().createOrUpdateUser(this);
        }
        // Copying from a fresh User sets userId 0, type 0 and every string to null.
        setUser(new User());
        isNeedRefresh = false;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public void setIsNeedRefresh(boolean isNeedRefresh) {
        this.isNeedRefresh = isNeedRefresh;
    }
}
