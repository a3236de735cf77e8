/*
 * Stores Serializable objects in app-private files named by key, and reads or deletes them.
 */
package com.lanravex.util;

import android.content.Context;
import android.os.Environment;

import cm.hetao.anlubao.MyApplication;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 文件存取
 */
public class FileUtils {
	/** 应用在存储卡上的目录 */
	public static String basePath = Environment.getExternalStorageDirectory().getPath() + "/anlubao/";

	/** 把对象保存在应用私有文件中 */
	public static void savePrivateObject(Serializable obj, String key) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(MyApplication.getInstance()
					.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			// Failures are only printed, so a caller cannot tell whether the save worked.
			e.printStackTrace();
		}
	}

	public static Object getPrivateObject(String key) {
		try {
			ObjectInputStream in = new ObjectInputStream(MyApplication.getInstance().openFileInput(key));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			// Any failure, such as a missing file or an incompatible class, returns null, the same
			// result as when nothing was saved.
			return null;
		}
	}

	public static void deletePrivateObject(String key) {
		MyApplication.getInstance().deleteFile(key);
	}
}
