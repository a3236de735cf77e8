// Stand-in for microlog4android (not obtainable): configuration is a no-op, since the logger always writes to Logcat.
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {
	private static final PropertyConfigurator sConfigurator = new PropertyConfigurator();

	public static PropertyConfigurator getConfigurator(Context context) {
		return sConfigurator;
	}

	public void configure() {
	}
}
