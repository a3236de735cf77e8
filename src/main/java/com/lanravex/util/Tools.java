/*
 * Static Android helpers that classify the active network, sleep, convert dp to pixels, and read
 * version or installed-package details.
 */
package com.lanravex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cm.hetao.anlubao.MyApplication;

/**
 * 工具方法
 */
public class Tools {

	/** 网络状态：0 无网络，1 WIFI，2 其他网络 */
	public static int checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as 0, no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, because catching the exception cleared it, so the
			// caller's thread can still see it.
			Thread.currentThread().interrupt();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
		// 0.5 gives 5 px rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		// The cast requires the application object to be MyApplication; any other class throws
		// ClassCastException.
		return ((MyApplication) context.getApplicationContext()).getVersionCode();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
