/*
 * Saves, deletes and lists clone entries in the shared database through one ORMLite Dao keyed by a
 * String id.
 */
package com.norbelio.virtual.beans.database;

import com.norbelio.virtual.control.models.VirtualAppData;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * The clones on the home grid, kept with ORMLite so the tiles survive a restart.
 */
public class VirtualAppDao {

    private static final VirtualAppDao instance = new VirtualAppDao();

    public static VirtualAppDao getInstance() {
        return instance;
    }

    /** Asked of the helper each time, so it is the current database's. */
    private Dao<VirtualAppData, String> dao() throws SQLException {
        return DatabaseHelper.getInstance().getDao(VirtualAppData.class);
    }

    /** Adds the copy, or saves its new name. */
    public void createOrUpdate(VirtualAppData data) {
        try {
            // createOrUpdate matches rows by the entity's id, so an entry whose id is already
            // stored is updated in place. Errors here and in delete are printed and dropped.
            dao().createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(VirtualAppData data) {
        try {
            dao().delete(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Every saved copy, in the order they were added. */
    public List<VirtualAppData> queryAll() throws SQLException {
        // Unlike the writes, a failed read is thrown to the caller.
        return dao().queryForAll();
    }
}
