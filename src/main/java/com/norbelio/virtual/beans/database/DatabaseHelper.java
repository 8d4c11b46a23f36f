/*
 * Opens virtual.db and creates its three tables, for users, downloads and clones, when the
 * database is first made. The DAOs get their Dao objects from the one helper that getInstance
 * returns. A version change goes through onUpgrade, which drops all three tables and creates them
 * anew.
 */
package com.norbelio.virtual.beans.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.control.models.VirtualAppData;

import java.sql.SQLException;

/**
 * The app's database: the users, the downloads and the clones.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "virtual.db";
    /**
     * Raising this number runs onUpgrade at the next open, which deletes every stored user,
     * download and clone.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** The helper of the running application (a new one when the application was created anew). */
    public static synchronized DatabaseHelper getInstance() {
        Context context = MyApplication.getAppContext();
        // The identity check builds a new helper whenever getAppContext returns a different object
        // from the one the current helper was built with.
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, ApkInfo.class);
            TableUtils.createTable(connectionSource, VirtualAppData.class);
        } catch (SQLException e) {
            // A failure is rethrown unchecked, so opening the database fails outright instead of
            // going on with a table missing.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors, so a table that is already missing does not stop
            // the others from being dropped.
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, ApkInfo.class, true);
            TableUtils.dropTable(connectionSource, VirtualAppData.class, true);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<ApkInfo, String> getDownloadDao() throws SQLException {
        return getDao(ApkInfo.class);
    }
}
