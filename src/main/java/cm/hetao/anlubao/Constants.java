/*
 * Holds app-wide constants: a UUID string, a broadcast action name, and integer codes that select
 * a shop list type, a user-account operation and a feedback operation.
 */
package cm.hetao.anlubao;

/**
 * 全局常量
 *
 */
public class Constants {

	public static final String DEV_UUID="0000ffe1-0000-1000-8000-00805f9b34fb";

	public static final String ACTION_GET_WEAHTER="cm.hetao.anlubao.le.ACTION_GET_WEAHTER";
	/**
	 * 店铺列表类型
	 */
	public static final int SHOP_LIST_TYPE_XIAN = 1;
	public static final int SHOP_LIST_TYPE_SEARCH = 2;
	public static final int SHOP_LIST_TYPE_NEAR = 3;
	public static final int SHOP_LIST_TYPE_SHI = 4;
	
	
	
	/*
	 * user
	 */
	public static int USER_AUTH=0;
	/**
	 * Unlike the other codes these are not final, so any code can reassign them; the values skip
	 * 3.
	 */
	public static int USER_TOKEN=1;
	public static int USER_REGISTER_MEMBER=2;
	public static int USER_PASSWORD_FORGET=4;
	public static int USER_PASSWORD_CHANGE=5;

	/**
	 * 反馈操作
	 */
	public static final int FEEDBACK_SUBMMIT = 1;
	public static final int FEEDBACK_LIST = 2;
	public static final int FEEDBACK_COUNT = 3;

	
}
