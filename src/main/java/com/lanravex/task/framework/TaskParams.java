/*
 * Named, untyped arguments for a task, read back with typed getters.
 */
package com.lanravex.task.framework;

import java.util.HashMap;

/**
 * 任务参数
 */
public class TaskParams {
	private HashMap<String, Object> mParams = new HashMap<String, Object>();

	public void put(String key, Object value) {
		mParams.put(key, value);
	}

	public Object get(String key) {
		return mParams.get(key);
	}

	public String getString(String key) {
		Object value = mParams.get(key);
		// Any value is read through toString; a missing key gives null.
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		// Accepts any Number type; a missing key throws when unboxed.
		return ((Number) mParams.get(key)).intValue();
	}

	public boolean getBoolean(String key) {
		return (Boolean) mParams.get(key);
	}
}
