/*
 * Abstract download record that the queue, scheduler, broadcaster and DAO all work with.
 * Subclasses store the url, path, byte counts, speed, status and a typed attribute, while this
 * class keeps the tag and supplies the status check, cloning and copying of fields onto another
 * record. It is Serializable so DownloadBroadcast can put it in an Intent extra.
 */
package com.norbelio.virtual.download.entity;

import java.io.Serializable;

/**
 * 下载信息包装类，子类必须实现该类的抽象方法
 * 
 */
public abstract class InfoWrapper<T> implements Serializable, Cloneable {
	private static final long serialVersionUID = -4547908333857661452L;
	/** 标签 */
	private String tag ;

	public abstract T getAttribute();

	public abstract void setAttribute(T attr);

	public abstract void setUrl(String url);

	public abstract String getUrl();

	public abstract void setPath(String path);

	public abstract String getPath();

	public abstract void setTotalBytes(long bytes);

	public abstract long getTotalBytes();

	public abstract void setCurrentBytes(long bytes);

	public abstract long getCurrentBytes();

	public abstract void setSpeed(float speed);

	public abstract float getSpeed();

	public abstract void setStatus(int status);

	public abstract int getStatus();

	public boolean checkStatus(int status) {
		return getStatus() == status;
	}
	
	/**
	 * 获取克隆对象
	 */
	@Override
	public Object clone() {
		InfoWrapper<T> wrapper = null;
		try {
			// Object.clone copies fields shallowly; since the class is Cloneable the exception is
			// not expected, and null would be returned if it occurred.
			wrapper = (InfoWrapper<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			// 不支持克隆异常
			e.printStackTrace();
		}
		return wrapper;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 刷新数据，把当前对象的属性更新到传递的info对象中
	 * 
	 * @param info
	 */
	public void refresh(InfoWrapper info) {
		// Copies from this object into the argument, not the reverse; the attribute is not copied,
		// and a null argument is ignored.
		if (info != null) {
			info.setStatus(this.getStatus());
			info.setCurrentBytes(this.getCurrentBytes());
			info.setPath(this.getPath());
			info.setSpeed(this.getSpeed());
			info.setTotalBytes(this.getTotalBytes());
			info.setUrl(this.getUrl());
			info.setTag(this.getTag());
		}
	}
}
