/*
 * Saves and reads User rows through the shared database helper. SQL errors are printed and
 * swallowed, so the caller cannot tell that a save failed.
 */
package com.norbelio.virtual.beans.database;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Stores users in tbl_user; the last one who logged in is restored at start while logged in.
 */
public class UserDao {
    private static final UserDao instance = new UserDao();

    public static UserDao getInstance() {
        return instance;
    }

    private Dao<User, Integer> getDao() throws SQLException {
        return DatabaseHelper.getInstance().getDao(User.class);
    }

    public void createOrUpdateUser(User user) {
        try {
            getDao().createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user who logged in last, or null when there is none or that user has logged out.
     */
    public User queryRecentUser() {
        try {
            // Only the newest row is checked. If that user logged out, null comes back even when
            // an older row still holds a token. logintime is sorted as text.
            User user = getDao().queryBuilder().orderBy("logintime", false).queryForFirst();
            return user != null && user.isLogin() ? user : null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
