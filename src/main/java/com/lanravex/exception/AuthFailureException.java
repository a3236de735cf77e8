/*
 * Checked exception for failed user authentication, with an optional message and a Chinese
 * default.
 */
package com.lanravex.exception;

public class AuthFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthFailureException() {
		super("用户验证失败");
	}

	public AuthFailureException(String message) {
		super(message);
	}
}
