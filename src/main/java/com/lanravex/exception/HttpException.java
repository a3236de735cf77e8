/*
 * Checked exception for a failed network connection, with a default Chinese message.
 */
package com.lanravex.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException() {
		super("网络连接失败");
	}

	public HttpException(String message) {
		super(message);
	}
}
