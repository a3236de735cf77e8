/*
 * Checked exception for a failed access-permission check, with a default Chinese message.
 */
package com.lanravex.exception;

public class HttpAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpAuthException() {
		super("访问权限验证失败");
	}

	public HttpAuthException(String message) {
		super(message);
	}
}
