/*
 * Singleton lookup that maps a turn icon file name to a numeric turn code through two parallel
 * arrays.
 */
package com.baidu.navi.event.vistor;

/**
 * 导航SDK机动点图标名 -> HUD转向编码。99 保留为导航结束，不作转向编码。
 */
public class SimpleGuideModle {
	private static final String[] gTurnName = {
			"turn_front.png",
			"turn_right_front.png",
			"turn_right.png",
			"turn_right_back.png",
			"turn_back.png",
			"turn_left_back.png",
			"turn_left.png",
			"turn_left_front.png",
			"turn_ring.png",
			"turn_ring_out.png",
			"turn_left_side.png",
			"turn_right_side.png",
			"turn_branch_left.png",
			"turn_branch_right.png",
			"turn_branch_center.png",
			"turn_start.png",
			"turn_dest.png",
			"turn_tollgate.png" };

	/**
	 * Must stay index-aligned with gTurnName and be at least as long.
	 */
	public static int[] gTurnID = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15, 16, 17, 18 };

	private static final SimpleGuideModle mInstance = new SimpleGuideModle();

	private SimpleGuideModle() {
	}

	public static SimpleGuideModle getInstance() {
		return mInstance;
	}

	public int getTurnId(String iconName) {
		// The match is exact and case-sensitive. "turn_right.png" sits at index 2 and returns 3,
		// while an unknown or null name returns 0.
		for (int i = 0; i < gTurnName.length; i++) {
			if (gTurnName[i].equals(iconName)) {
				return gTurnID[i];
			}
		}
		return 0;
	}
}
