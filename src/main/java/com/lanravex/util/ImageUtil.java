/*
 * Builds the temp and download image folder paths from FileUtils.basePath, creates those folders
 * on demand, tests whether a path is an existing file, and decodes bitmaps from a local path or an
 * HTTP URL.
 */
package com.lanravex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片存取
 */
public class ImageUtil {
	private static final String TEMP_PATH = FileUtils.basePath + "temp/";
	private static final String IMAGE_PATH = FileUtils.basePath + "images/";

	public static void createTempImageFolder() {
		new File(TEMP_PATH).mkdirs();
	}

	public static void createImageFolder() {
		new File(IMAGE_PATH).mkdirs();
	}

	/** 网址中的文件名 */
	public static String getImageName(String url) {
		return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
	}

	/** 下载图片的存放目录 */
	public static String getDownloadImagePath() {
		return IMAGE_PATH;
	}

	public static boolean isExist(String path) {
		return path != null && new File(path).isFile();
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getHttpBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		InputStream in = conn.getInputStream();
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream yields null for bytes it cannot decode, so a response that is not an
			// image surfaces as an IOException, the same as a network failure.
			if (bitmap == null)
				throw new IOException("不是图片");
			return bitmap;
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
