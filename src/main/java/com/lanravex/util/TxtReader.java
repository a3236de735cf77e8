/*
 * Reads the whole file at path as UTF-8 text, printing the stack trace and returning an empty
 * string on any IOException.
 */
package com.lanravex.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 读取文本文件
 */
public class TxtReader {
	public static String getString(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
