/*
 * Serializable holder for the visit report that SystemAPI.submit sends, with one field per JSON
 * key.
 */
package cm.hetao.anlubao.entity;

import java.io.Serializable;

/**
 * 设备访问信息
 */
public class VisitInfo implements Serializable {
	private static final long serialVersionUID = 3120569127748817021L;
	/**
	 * String fields start empty rather than null, so an unset value still reaches the report as a
	 * string.
	 */
	private String mNumber = "";//HUD编号
	private int mVersion;//固件版本
	private String mDevice = "";//手机设备号
	private int mUser;//用户id

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String value) {
		mNumber = value;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int value) {
		mVersion = value;
	}

	public String getDevice() {
		return mDevice;
	}

	public void setDevice(String value) {
		mDevice = value;
	}

	public int getUser() {
		return mUser;
	}

	public void setUser(int value) {
		mUser = value;
	}
}
