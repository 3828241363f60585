/*
 * Holds the progress of one file download: its name, total size, bytes received so far and a
 * status flag. It is a plain value holder whose fields change only through the setters.
 */
package com.melvilor.setting;

public class DownloadItemInfo
{
	private String								fileName;
	private int									fileSize;
	
	private int									downloadedSize;
	
	/**
	 * A new item reports NO_STATUS until setStatus is called.
	 */
	private DownloadStatus						status							= DownloadStatus.NO_STATUS;

	public enum DownloadStatus
	{
		NO_STATUS, PAUSE, DOWNLOADING
	};
	
	/**
	 * 获取文件总大小
	 */
	public int getFileSize()
	{
		return fileSize;
	}

	/**
	 * 获取文件名
	 */
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * 获取下载状态信息
	 */
	public DownloadStatus getStatus()
	{
		return status;
	}

	/**
	 * 获取下载大小
	 */
	public int getDownloadedSize()
	{
		return downloadedSize;
	}

	/**
	 * 设置文件总大小
	 * 
	 * @param fileSize
	 *            文件总大小
	 */
	public void setFileSize(int fileSize)
	{
		this.fileSize = fileSize;
	}
	
	/**
	 * 设置文件名
	 */
	public void setFileName(String text)
	{
		fileName = text;
	}
	
	/**
	 * 设置下载状态信息
	 */
	public void setStatus(DownloadStatus downloadStatus)
	{
		status = downloadStatus;
	}

	/**
	 * 设置下载大小
	 * 
	 * @param downloadedSize
	 *            下载大小
	 */
	public void setDownloadedSize(int downloadedSize)
	{
		this.downloadedSize = downloadedSize;
	}

}
