// Stand-in for microlog4android (not obtainable): hands out the Logcat logger.
package com.google.code.microlog4android;

public class LoggerFactory {
	private static final Logger sLogger = new Logger();

	public static Logger getLogger() {
		return sLogger;
	}
}
