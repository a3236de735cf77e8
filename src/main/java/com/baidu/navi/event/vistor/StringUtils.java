/*
 * Appends a distance in Chinese units to the given buffer.
 */
package com.baidu.navi.event.vistor;

/**
 * 距离格式化：1000米以下显示米，以上显示公里（一位小数，整数时省略“.0”）。
 */
public class StringUtils {
	public enum UnitLangEnum {
		ZH
	}

	public static void formatDistance(int meters, UnitLangEnum lang, StringBuffer out) {
		if (meters < 1000) {
			out.append(meters).append("米");
			return;
		}
		// Rounds to the nearest 100 m. For example, 1549 gives 15 tenths, shown as 1.5公里, and 1960
		// gives 20, shown as 2公里.
		int tenths = (meters + 50) / 100;
		out.append(tenths / 10);
		if (tenths % 10 != 0) {
			out.append('.').append(tenths % 10);
		}
		out.append("公里");
	}
}
