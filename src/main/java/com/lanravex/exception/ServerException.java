/*
 * Checked exception for a server-side failure; Base passes in the reply's detail text when there
 * is one.
 */
package com.lanravex.exception;

public class ServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerException() {
		super("服务器处理失败");
	}

	public ServerException(String message) {
		super(message);
	}
}
