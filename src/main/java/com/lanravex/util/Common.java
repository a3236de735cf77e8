/*
 * Static helpers for the current time, phone and email checks, byte slicing, and reporting a visit
 * in the background.
 */
package com.lanravex.util;

import android.app.Activity;
import android.content.Context;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.entity.VisitInfo;

import com.lanravex.task.SubmitVisitTask;
import com.lanravex.task.framework.TaskParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 公共方法
 */
public class Common {

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDateTimeString() {
		// Uses the default time zone. A new formatter per call avoids sharing one across threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobiles) {
		// The second digit must be 3 to 9, so "13812345678" passes and "12812345678" fails.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 取数组bytes中下标从start开始长度为length的字节 */
	public static byte[] subBytes(byte[] bytes, int start, int length) {
		byte[] bs = new byte[length];
		System.arraycopy(bytes, start, bs, 0, length);
		return bs;
	}

	/** 有网络时上传设备编号和版本 */
	public static void postVisit(int netStatus, Context context, Activity activity) {
		// A status of zero or less sends nothing. Otherwise the visit is filled from MyApplication
		// and passed to SubmitVisitTask under the key "info".
		if (netStatus > 0) {
			VisitInfo info = new VisitInfo();
			info.setNumber(MyApplication.HUD_DEVCEID);
			info.setVersion(MyApplication.NOW_VER);
			info.setDevice(MyApplication.getPhoneDeviceId());
			info.setUser(MyApplication.getCurrentUserId());
			TaskParams params = new TaskParams();
			params.put("info", info);
			new SubmitVisitTask(context).execute(params);
		}
	}
}
