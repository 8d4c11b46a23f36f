/*
 * Pairs a download's InfoWrapper with three control flags, started, paused and canceled, that
 * queue and helper methods set. Besides the flags it only forwards attribute access to the
 * wrapper. The flags are plain, non-volatile fields.
 */
package com.norbelio.virtual.download.entity;

/**
 * 下载控制者
 */
public class DownloadController {

	private InfoWrapper wrapper;
	
	private boolean started = false;
	private boolean paused = false;
	private boolean canceled = false;

	public DownloadController(InfoWrapper wrapper) {
		setInfo(wrapper);
	}

	public InfoWrapper getInfo() {
		return wrapper;
	}

	public void setInfo(InfoWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAttribute() {
		// The caller's type argument decides T, so a wrong type fails with ClassCastException
		// where the result is assigned; a null wrapper gives null here, and setAttribute then does
		// nothing.
		return (wrapper == null) ? null : (T) wrapper.getAttribute();
	}

	public <T> void setAttribute(T attribute) {
		if (wrapper != null) {
			wrapper.setAttribute(attribute);
		}
	}

	/**
	 * 重置控制标志，利用重置避免重复创建对象
	 */
	public void reset() {
		// startDownload uses this to reuse a controller already in the queue instead of adding a
		// new one.
		setPaused(false);
		setCanceled(false);
		setStarted(false);
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean isStarted) {
		this.started = isStarted;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean isPaused) {
		this.paused = isPaused;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean isCancelled) {
		this.canceled = isCancelled;
	}
}
