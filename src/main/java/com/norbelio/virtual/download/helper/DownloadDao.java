package com.norbelio.virtual.download.helper;

import com.norbelio.virtual.download.entity.InfoWrapper;

/**
 * 下载信息数据存取操作接口
 * 
 */
public interface DownloadDao {
	/**
	 * 保存下载信息
	 * 
	 * @param info  包含下载链接的基本信息
	 */
	public void save(InfoWrapper info);

	/**
	 * 删除数据
	 * 
	 * @param info  包含下载链接的基本信息
	 */
	public void delete(InfoWrapper info);

	/**
	 * 通过apk名查询
	 * 
	 * @param apkName
	 * @return
	 */
	public InfoWrapper findByApkName(String apkName);
}
