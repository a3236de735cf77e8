/*
 * Serializable holder for a version record: number, title, notes, file name and date, each with a
 * plain getter and setter.
 */
package cm.hetao.anlubao.entity;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -6204936164927310427L;
	private int mVersion;//版本号
	private String mTitle;//标题
	private String mContent;//说明
	private String mFiles;//文件名
	private String mDate;//更新日期

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int value) {
		mVersion = value;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String value) {
		mTitle = value;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String value) {
		mContent = value;
	}

	public String getfiles() {
		return mFiles;
	}

	public void setfiles(String value) {
		mFiles = value;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String value) {
		mDate = value;
	}
}
