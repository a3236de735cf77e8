/*
 * Checked exception for data that could not be parsed, with a default Chinese message.
 */
package com.lanravex.exception;

public class ParseDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseDataException() {
		super("数据解析错误");
	}

	public ParseDataException(String message) {
		super(message);
	}
}
