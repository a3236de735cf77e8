/*
 * Checked exception for unusable interface data, with a default Chinese message.
 */
package com.lanravex.exception;

public class APIException extends Exception {
	private static final long serialVersionUID = 1L;

	public APIException() {
		super("接口数据错误");
	}

	public APIException(String message) {
		super(message);
	}
}
