/*
 * Persists download records as ApkInfo rows through an ORMLite Dao taken once from DatabaseHelper
 * by a lazily created singleton. Every operation catches SQLException, prints it and carries on,
 * so callers see null from lookups or no change rather than an exception. save and delete receive
 * InfoWrapper values and cast them to ApkInfo, and pauseUnfinished changes statuses in bulk with
 * raw SQL.
 */
package com.norbelio.virtual.download.database;

import com.norbelio.virtual.beans.database.ApkInfo;
import com.norbelio.virtual.beans.database.DatabaseHelper;
import com.norbelio.virtual.download.entity.InfoWrapper;
import com.norbelio.virtual.download.helper.DownloadDao;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

/**
 * 下载信息数据存取操作，采用ORMLite框架进行持久化
 * 
 */
public class YGDownloadDao implements DownloadDao {
	/**
	 * volatile lets the double-checked lock in getInstance hand a fully constructed instance to
	 * other threads.
	 */
	private static volatile YGDownloadDao instance = null;

	private Dao<ApkInfo, String> dao = null;

	public static YGDownloadDao getInstance() {
		if (instance == null) {
			synchronized (YGDownloadDao.class) {
				if (instance == null) {
					instance = new YGDownloadDao();
				}
			}
		}
		return instance;
	}

	private YGDownloadDao() {
		try {
			dao = DatabaseHelper.getInstance().getDownloadDao();
		} catch (java.sql.SQLException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void save(InfoWrapper info) {
		try {
			// createOrUpdate inserts when no row with the same id exists and updates it otherwise;
			// any InfoWrapper that is not an ApkInfo fails the cast with ClassCastException.
			dao.createOrUpdate((ApkInfo) info);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void delete(InfoWrapper info) {
		try {
			dao.delete((ApkInfo) info);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public InfoWrapper findByApkName(String apkName) {
		QueryBuilder<ApkInfo, String> qb = dao.queryBuilder();
		ApkInfo result = null;
		try {
			// Exact match on the "apkname" column; queryForFirst gives null when nothing matches,
			// the same result as when a SQLException is caught.
			qb.where().eq("apkname", apkName);
			result = qb.queryForFirst();
		} catch (java.sql.SQLException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过下载链接查找数据
	 * 
	 * @param url
	 * @return
	 */
	public ApkInfo findByUrl(String url) {
		QueryBuilder<ApkInfo, String> qb = dao.queryBuilder();
		ApkInfo result = null;
		try {
			// Same lookup as findByApkName but on the "url" column, returning the first matching
			// row or null.
			qb.where().eq("url", url);
			result = qb.queryForFirst();
		} catch (java.sql.SQLException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public List<ApkInfo> findAll() {
		List<ApkInfo> result = null;
		try {
			// An empty table gives an empty list, while a caught SQLException leaves the result
			// null.
			result = dao.queryForAll();
		} catch (java.sql.SQLException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 暂停未完成的任务
	 */
	public void pauseUnfinished() {
		// One statement moves every row with status 1, 2 or 7 to status 3 with status text '暂停';
		// rows in any other status are left as they are.
		String sql = "UPDATE tbl_download SET status=3,status_text='暂停' WHERE status=2 or status=7 or status=1"; 
		try {
			dao.executeRawNoArgs(sql);
		} catch (java.sql.SQLException ex) {
			ex.printStackTrace();
		}
	}

}
