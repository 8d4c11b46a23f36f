/*
 * Holds the settings a download helper is built from: worker thread count, save directory and the
 * DAO that persists download records. Instances come from the nested Builder, and a path left null
 * falls back to the "dlapks" directory under external storage, which the static block creates when
 * the class is first loaded.
 */
package com.norbelio.virtual.download.database;

import android.os.Environment;

import com.norbelio.virtual.download.helper.DownloadDao;

import java.io.File;

public class DownloadConfigure {
	private static final String DIR_NAME = "dlapks";
	public static final String DOWNLOAD_DIR;
	static {
		File saveDir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		DOWNLOAD_DIR = saveDir.getAbsolutePath();
	}
	private final String savePath;
	private final int threadCount;
	private DownloadDao dao;

	public DownloadConfigure(Builder b) {
		this.threadCount = b.threadCount;
		// Only a null path selects the default directory; an empty string from the builder is kept
		// as it is.
		this.savePath = (null == b.path ? DOWNLOAD_DIR : b.path);
		this.dao = b.dao;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public String getSavePath() {
		return savePath;
	}

	public DownloadDao getDao() {
		return dao;
	}

	public void setDao(DownloadDao dao) {
		this.dao = dao;
	}

	/**
	 * 下载配置建造器
	 */
	public static class Builder {
		/**
		 * Two workers unless setThreadCount is called; the value reaches
		 * Executors.newFixedThreadPool in the scheduler, which throws for zero or less.
		 */
		private int threadCount = 2;
		private String path;
		private DownloadDao dao;

		public DownloadConfigure build() {
			return new DownloadConfigure(this);
		}

		public Builder setThreadCount(int threadCount) {
			this.threadCount = threadCount;
			return this;
		}

		public Builder setPath(String path) {
			this.path = path;
			return this;
		}

		public Builder setDao(DownloadDao dao) {
			this.dao = dao;
			return this;
		}
	}
}
