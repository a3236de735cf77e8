/*
 * Base activity that gives each screen a shared title bar, back handling, a Bluetooth link icon
 * and a weather push to the connected device. onStart registers a receiver for the app's GATT and
 * command broadcasts, and onStop removes it. The receiver parses device replies as JSON and
 * records version and id in MyApplication. It also steps a firmware update through
 * MyApplication.UPDATE_COMMANDS and tracks the weather acknowledgement in WEATHERISSENDED. Weather
 * flows from getCityWeather to a Baidu LocationClient, then to GetCityWeatherTask, then to
 * SendWeahterInfo. Back presses and right flings go through onBack, which blocks leaving
 * STYLE_VERUPDATE while an update runs.
 */
package cm.hetao.anlubao.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;
import cm.hetao.anlubao.entity.WeatherBaiduInfo;
import cm.hetao.anlubao.service.BluetoothLeService;
import cm.hetao.anlubao.service.Commond;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.navi.event.vistor.NaviHudService;
import com.lanravex.bluetoothUtil.BluetoothTools;
import com.lanravex.task.GetCityWeatherTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;
import com.lanravex.util.Common;
import com.lanravex.util.Tools;
import com.lanravex.widget.Loading;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must set a layout containing the ids looked up here (btnBack, btnConnect, txtCaption,
 * title and others) before calling the view helpers, because each helper uses its findViewById
 * result directly.
 */
public class BaseActivity extends Activity {
	/**
	 * Request codes for startActivityForResult, handled in onActivityResult;
	 * openNeedLoginActivityForResult uses the caller's type as its request code in the same space.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Static, so every instance shares it; each onCreate rebuilds it, and exitService uses it to
	 * stop the navigation service.
	 */
	static Intent intentnavi = null;
	// 日志组件
	private final static Logger logger = LoggerFactory.getLogger();
	/**
	 * Used as the context for toasts and for the intents built by openActivity.
	 */
	protected Context mContext = this;

	public ImageView btn_collect = null;
	// 当前的样式
	protected static int STYLE_MAIN = 0;
	protected static int STYLE_HOME = 1;
	protected static int STYLE_BACK = 2;
	protected static int STYLE_BACK_QUERY = 201;
	protected static int STYLE_LOGIN = 3;
	protected static int STYLE_USERCENTER = 4;
	protected static int STYLE_BACK_SET = 5;
	protected static int STYLE_REG = 6;
	protected static int STYLE_SHOUSHI_YANXHENG = 7;
	protected static int STYLE_VERUPDATE = 8;
	protected static int STYLE_JINGPIN = 9;
	protected static int STYLE_CONNECT = 101;// 连接蓝牙
	protected static int STYLE_BACK_ACTIVITY_DETAIL = 102; // 服务活动详情页面

	/**
	 * The default 0 equals STYLE_MAIN, so an activity that never calls setStyle gets the two-press
	 * exit on back and no back on a right fling.
	 */
	protected int mStyle = 0;

	// 顶部 返回左侧按钮
	protected TextView mbtnBack = null;
	// 顶部 设置右侧按钮
	protected ImageView mbtnSettings = null;
	protected ImageView mbtnAreaselect = null;
	protected ImageView mbtnZhaoshang = null;
	protected ImageView mbtnSearch = null;
	protected ImageView mbtnAdd = null;
	protected ImageView mBtnCompanyDetail = null;
	protected ImageView mBtnActivityRemove = null;//删除收藏的服务活动
	// 顶部 蓝牙连接
	protected ImageView mbtnConnect = null;
	// 判断是否退出
	protected boolean mIsExit;

	// 顶部布局
	protected RelativeLayout mRel_top = null;
	// 标题布局
	protected LinearLayout mLinCaption = null;
	// 中间的标题
	protected TextView txtCaption;
	// 右侧的动作
	protected LinearLayout mActionLink = null;
	// 顶部返回按钮标题
	protected TextView mBtnLeftAction;
	// 右侧的动作 登录或注销按钮
	protected TextView mBtnRightAction;

	protected TextView mbtnLogin = null;

	protected ImageView mbtnFeedBackImg = null;
	protected ImageView deletebutton = null;
	protected ImageView editbutton = null;

	private PopupWindow popupMenu;

	/**
	 * Direction codes that onFling passes to doResult.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;

	// 网络状态
	private int netStatus = 0;

	// 进度显示条 显示升级
	protected ProgressBar UpdateprogressBar = null;

	public LocationClient mLocationClient = null;
	/**
	 * One listener per activity; getCityWeather registers it on every new LocationClient it
	 * creates.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	// 定位模式
	private LocationClientOption.LocationMode tempMode = LocationMode.Hight_Accuracy;
	// 坐标类型
	private String tempcoor = "gcj02";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature must run before any content is set, which holds because subclasses
		// call super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLoading = new Loading(this);
		// Network state is sampled only here, so later changes are not seen by postVisit.
		netStatus = Tools.checkNet(this);
		// 创建手势监听器
		gestureDetector = new GestureDetector(this, onGestureListener);
		intentnavi = new Intent(getApplicationContext(), NaviHudService.class);
	}

	/**
	 * Stores the style and then shows the back button, the Bluetooth icon or both. For example,
	 * setStyle(STYLE_CONNECT) (101) shows both. STYLE_HOME and any unlisted value only set mStyle.
	 */
	protected void setStyle(int value) {
		mStyle = value;
		if (value == STYLE_MAIN) { // 过度样式
			showBuleBoothContent();
		} else if (value == STYLE_BACK) { // 带返回功能的样式
			showBackButton(true);
		} else if (value == STYLE_REG) { // 带返回功能的样式
			showBackButton(true);
		} else if (value == STYLE_LOGIN) { // 登录
			showBackButton(false);
		} else if (value == STYLE_USERCENTER) { // 用户中心
			showBackButton(false);
		} else if (value == STYLE_BACK_SET) { // 用户设置返回
			showBackButton(true);
		} else if (value == STYLE_HOME) { // 首页
		} else if (value == STYLE_SHOUSHI_YANXHENG) {// 手势验证
			showBackButton(false);
		} else if (value == STYLE_JINGPIN) { // 精品版
			showBackButton(true);
		} else if (value == STYLE_VERUPDATE) { // 版本升级=固件升级
			showBackButton(true);
			showBuleBoothContent();
		} else if (value == STYLE_CONNECT) { // 蓝牙连接
			showBackButton(true);
			showBuleBoothContent();
		} else if (value == STYLE_BACK_ACTIVITY_DETAIL) { // 服务活动查看详情
			showBackButton(true);
		} else if (value == STYLE_BACK_QUERY) { // 查询里面的返回
			showBackButton(true);
		}
	}

	@Override
	protected void onResume() {
		// On every resume the screen is pinned to portrait, and the Bluetooth icon is redrawn from
		// MyApplication.BLUETOOTH_CONNTENTED, because the link may have changed while another
		// screen was in front.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
		}
		// 顶部蓝牙状态
		showBuleBoothContent();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The receiver lives from onStart to onStop, so only started activities react to GATT and
	 * command broadcasts, and each started activity reacts with its own receiver.
	 */
	@Override
	protected void onStart() {
		// Register mGattUpdateReceiver和Intent
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before API 33 only senders holding the app's signature permission get through.
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
					"cm.hetao.anlubao.permission.BROADCAST", null);
		}
		super.onStart();
	}

	/**
	 * Pairs with the registration in onStart; the lifecycle always calls onStop after onStart, so
	 * the receiver being removed is registered.
	 */
	@Override
	protected void onStop() {
		// Unregister mGattUpdateReceiver
		unregisterReceiver(mGattUpdateReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Hands this activity to MyApplication.removeActivity and stops any location client still
		// polling from getCityWeather.
		MyApplication.getInstance().removeActivity(this);
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onDestroy();
	}

	// 创建过滤期Intent用于接收 Gatt
	private static IntentFilter makeGattUpdateIntentFilter() {
		// The first four actions come from the Bluetooth side. SERVICE_SEND_COMMAND and
		// ACTION_GET_WEAHTER are also sent by this class through broadcastUpdate. The strings must
		// match the senders exactly.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cm.hetao.anlubao.le.ACTION_GATT_CONNECTED"); // 连接蓝牙
		intentFilter.addAction("cm.hetao.anlubao.le.ACTION_GATT_DISCONNECTED");// 断开蓝牙
		intentFilter.addAction("cm.hetao.anlubao.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("cm.hetao.anlubao.le.ACTION_DATA_AVAILABLE");// 蓝牙返回数据
		intentFilter.addAction("cm.hetao.anlubao.le.SERVICE_SEND_COMMAND"); // 发送蓝牙
		intentFilter.addAction("cm.hetao.anlubao.le.ACTION_GET_WEAHTER"); // 发送天气
		return intentFilter;
	}

	protected Loading mLoading;// 加载等待框

	/**
	 * 改变顶部标题
	 * 
	 * @param strCaption
	 *            标题
	 */
	protected void setCaption(String strCaption) {
		// Also caches mLinCaption, which the resource-id overload below does not.
		mLinCaption = (LinearLayout) this.findViewById(R.id.LinCaption); // linCaption
		txtCaption = (TextView) this.findViewById(R.id.txtCaption); // txtCaption
		txtCaption.setText(strCaption);
		txtCaption.setVisibility(View.VISIBLE);
	}

	protected void setCaption(int resId) {
		txtCaption = (TextView) this.findViewById(R.id.txtCaption); // txtCaption
		txtCaption.setText(resId);
		txtCaption.setVisibility(View.VISIBLE);
	}

	/**
	 * 登录
	 */
	protected void setLogin() {
		mbtnLogin = (TextView) this.findViewById(R.id.btnLogin);
		mbtnLogin.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示顶部标题
	 * 
	 * @param isshow
	 *            true/false
	 */
	protected void setTopVisble(boolean isshow) {
		// Caches mRel_top on each call; GONE removes the bar from layout rather than only hiding
		// it.
		mRel_top = (RelativeLayout) this.findViewById(R.id.title);
		if (isshow) {
			mRel_top.setVisibility(View.VISIBLE);
		} else {
			mRel_top.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示顶部左侧返回按钮
	 * 
	 * @param isShow
	 *            true/false
	 */
	protected void showBackButton(boolean isShow) {
		// The listener is set again on every call and routes to onBack, so the style-based
		// blocking in onBack applies to this button as well.
		mbtnBack = (TextView) this.findViewById(R.id.btnBack);
		if (isShow) {
			mbtnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
			mbtnBack.setVisibility(View.VISIBLE);
		} else {
			mbtnBack.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示蓝牙连接
	 */
	protected void showBuleBoothContent() {
		// Called from onResume, setStyle and the connect and disconnect broadcasts. Each call
		// picks the linked or unlinked drawable from BLUETOOTH_CONNTENTED and rebinds fresh tap
		// and long-press listeners.
		mbtnConnect = (ImageView) this.findViewById(R.id.btnConnect);
		mbtnConnect.setVisibility(View.VISIBLE);
		if (MyApplication.BLUETOOTH_CONNTENTED) {
			mbtnConnect.setImageResource(R.drawable.anbox_head_link);
		} else {
			mbtnConnect.setImageResource(R.drawable.anbox_head_link_default);
		}
		mbtnConnect.setOnLongClickListener(new longclicked());
		mbtnConnect.setOnClickListener(new clicked());
	}

	/**
	 * 显示顶部左侧返回按钮,且没有登录之前的
	 * 
	 * @param isShow
	 *            true/false
	 */
	protected void showBackButtonNoLogin(boolean isShow) {
		// Rewrites the left action text on each call and routes taps to onBackonNoLogin, which
		// only finishes this activity.
		mBtnLeftAction = (TextView) this.findViewById(R.id.btnLeftAction);
		mBtnLeftAction.setText(" 返  回 ");
		if (isShow) {
			mBtnLeftAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackonNoLogin();
				}
			});
			mBtnLeftAction.setVisibility(View.VISIBLE);
		} else {
			mBtnLeftAction.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否隐藏logo
	 * 
	 * @param isShow
	 *            true/false
	 */
	protected void showImgLogo(boolean isShow) {
		ImageView titelLogo = (ImageView) findViewById(R.id.img_logo);
		if (isShow) {
			titelLogo.setVisibility(View.VISIBLE);
		} else {
			titelLogo.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加动作按钮
	 * 
	 * @param imgResId
	 *            图片资源
	 * @param onClickListener
	 *            事件
	 */
	protected void addActionButton(int imgResId,
								   View.OnClickListener onClickListener) {
		// Each call appends a separator ImageView and a new button to ActionBarRight, so repeated
		// calls accumulate buttons. Margins and padding are raw pixels. With a null listener the
		// image resource is not applied either.
		LinearLayout actionBarRight = (LinearLayout) findViewById(R.id.ActionBarRight); // ActionBarRight
		actionBarRight.setGravity(Gravity.CENTER_VERTICAL);

		ImageView imgSeparator = new ImageView(this);
		actionBarRight.addView(imgSeparator);
		actionBarRight.setVisibility(View.VISIBLE);

		Button btnAction = new Button(this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 8;
		lp.rightMargin = 5;
		btnAction.setPadding(15, 5, 15, 5);
		btnAction.setGravity(Gravity.CENTER);
		btnAction.setLayoutParams(lp);
		actionBarRight.addView(btnAction);
		if (onClickListener != null) {
			btnAction.setBackgroundResource(imgResId);
			btnAction.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 添加动作按钮
	 * 
	 * @param strText
	 *            文本
	 * @param onClickListener
	 *            事件
	 */
	protected Button addActionButton(String strText,
									 View.OnClickListener onClickListener) {
		// Returns the button so the caller can change its text later; the height fills the bar and
		// the background is removed, leaving white 16sp text.
		LinearLayout actionBarRight = (LinearLayout) findViewById(R.id.ActionBarRight); // ActionBarRight
		ImageView imgSeparator = new ImageView(this);
		actionBarRight.addView(imgSeparator);
		actionBarRight.setVisibility(View.VISIBLE);

		Button btnAction = new Button(this);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lp.leftMargin = 3;
		lp.rightMargin = 3;
		btnAction.setText(strText);
		btnAction.setTextColor(Color.WHITE);
		btnAction.setTextSize(16);
		btnAction.setBackgroundDrawable(null);

		btnAction.setPadding(15, 0, 15, 0);
		btnAction.setGravity(Gravity.CENTER);
		btnAction.setLayoutParams(lp);
		actionBarRight.addView(btnAction);
		if (onClickListener != null) {
			btnAction.setOnClickListener(onClickListener);
		}
		return btnAction;
	}

	/**
	 * 设置左侧按钮说明
	 * 
	 * @param strText
	 *            按钮说明
	 * @param onClickListener
	 *            事件
	 */
	protected void setLeftActionButton(String strText,
									   View.OnClickListener onClickListener) {
		// Reuses the same btnLeftAction view as showBackButtonNoLogin, so whichever runs last
		// decides its text and listener.
		mBtnLeftAction = (TextView) findViewById(R.id.btnLeftAction);
		mBtnLeftAction.setVisibility(View.VISIBLE);
		mBtnLeftAction.setText(strText);
		if (onClickListener != null) {
			mBtnLeftAction.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Sends a bare broadcast with the action only; no extras, package or permission are attached.
	 */
	protected void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * 设置右侧登录或注销
	 * 
	 * @param isShow
	 *            true/false
	 */
	protected void showLoginButton(boolean isShow) {
		// A user id of 0 means no one is logged in. mBtnRightAction is never looked up here, so a
		// subclass must assign it first. The view is made visible and then set by isShow, so
		// isShow decides the final state in both branches.
		if (MyApplication.getCurrentUserId() == 0) {
			mBtnRightAction.setVisibility(View.VISIBLE);
			mBtnRightAction.setText(" 登 录 ");
			mBtnRightAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openActivity(LoginActivity.class);
				}
			});

			if (isShow) {
				mBtnRightAction.setVisibility(View.VISIBLE);
			} else {
				mBtnRightAction.setVisibility(View.GONE);
			}
		} else {
			mBtnRightAction.setVisibility(View.VISIBLE);
			mBtnRightAction.setText(" 注销 ");
			mBtnRightAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the login before opening MainActivity, so the new screen sees user id
					// 0.
					MyApplication.userLogout();
					openActivity(MainActivity.class);
				}
			});

			if (isShow) {
				mBtnRightAction.setVisibility(View.VISIBLE);
			} else {
				mBtnRightAction.setVisibility(View.GONE);
			}
		}
	}

	protected void logoutClicked() {
	}

	protected void openActivity(Context context, Class cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		startActivity(intent);
	}

	protected void openActivity(Class cls) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		startActivity(intent);
	}

	/**
	 * Sets the target class on the caller's own intent object, so the caller's extras are kept.
	 */
	protected void openActivity(Intent intent, Class cls) {
		intent.setClass(mContext, cls);
		startActivity(intent);
	}

	/**
	 * 返回事件
	 */
	protected void onBack() {
		// There are three cases. STYLE_VERUPDATE with UPDATE_STATE set shows a toast and stays;
		// STYLE_REG finishes and opens MainActivity; any other style just finishes.
		if (!(mStyle == STYLE_VERUPDATE && MyApplication.UPDATE_STATE)) {
			if (mStyle == STYLE_REG) {
				finish();
				openActivity(MainActivity.class);
			} else {
				finish();
			}
		} else {
			showToastText("设备升级中，不可退出或返回");
		}

	}

	protected void onBackonNoLogin() {
		finish();
	}

	protected void showToastText(String msg) {
		// Null, empty and the literal "-1" are skipped, so callers can pass a raw server message
		// without checking it.
		if (msg != null && !msg.equals("-1") && !msg.equals("")) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
	}

	protected void showToastText(int resId) {
		String msg = getResources().getString(resId);
		if (msg != null && !msg.equals("-1") && !msg.equals("")) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 检查登录 如果登录 打开界面 否则跳转到登录界面
	 * 
	 * @param cls
	 */
	protected void openNeedLoginActivity(Class cls) {
		// Logged-out users are sent to LoginActivity instead of the target, and the target is not
		// reopened after login.
		if (MyApplication.getCurrentUserId() == 0) {
			openActivity(LoginActivity.class);
		} else {
			openActivity(cls);
		}
	}

	protected void openNeedLoginActivity(final Intent intent) {
		if (MyApplication.getCurrentUserId() == 0) {
			openActivity(LoginActivity.class);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * When a user is already logged in this does nothing. Otherwise type is both the request code
	 * and the "type" extra given to LoginActivity.
	 */
	protected void openNeedLoginActivityForResult(final int type) {
		if (MyApplication.getCurrentUserId() == 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
		}
	}

	protected void openNeedLoginActivityForResult(final Class cls, int type) {
		if (MyApplication.getCurrentUserId() == 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
		} else {
			openActivity(cls);
		}
	}

	protected void openNeedLoginActivity(final Intent intent, final Class cls) {
		if (MyApplication.getCurrentUserId() == 0) {
			openActivity(LoginActivity.class);
		} else {
			openActivity(intent, cls);
		}
	}

	/*
	 * 重写dispatchKeyEvent控制返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of the back key is taken over: it is blocked during a firmware
		// update, or becomes exit() on home or main. In those cases the event is not passed on and
		// false is returned. Every other event goes to the default dispatch.
		boolean flag = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mStyle == STYLE_VERUPDATE && MyApplication.UPDATE_STATE) {
			showToastText("设备升级中，不可退出或返回");
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& (mStyle == STYLE_HOME || mStyle == STYLE_MAIN)) {
			this.exit();
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/*
	 * 退出方法 再按一次时结束导航、关闭服务并退出程序
	 */
	public void exit() {
		// Pressing twice within two seconds exits. The first press sets mIsExit and posts a
		// message that clears it after 2000 ms. For example, presses at 0 s and 1.5 s exit, while
		// presses at 0 s and 2.5 s show the toast twice.
		if (!mIsExit) {
			mIsExit = true;
			Toast.makeText(getApplicationContext(), R.string.app_exit,
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// The navigation-end command is handed to Commond.SendDataToBlueBooth before the
			// services are stopped and the app is closed.
			String comm = Commond.Navi(99, 0, "导航结束");
			Commond.SendDataToBlueBooth(getApplicationContext(), comm);
			exitService();
			MyApplication.getInstance().exit();
		}
	}

	// 退出的时候关闭服务
	public void exitService() {
		// Announces ACTION_CLOSE_APP, then stops BluetoothLeService and the navigation service
		// held in intentnavi, which onCreate must already have set.
		Intent stopService = new Intent("cm.hetao.anlubao.le.ACTION_CLOSE_APP");
		sendBroadcast(stopService);
		// 关闭蓝牙服务
		Intent intent1 = new Intent(this, BluetoothLeService.class);
		stopService(intent1);
		// 停止导航service
		stopService(intentnavi);
	}

	/**
	 * 消息处理器
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mIsExit = false;
		}
	};

	/**
	 * 连接蓝牙广播BroadcastReceiver
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// On connect the icon is redrawn, and there is a 200 ms pause. If weather had already
			// been acknowledged (WEATHERISSENDED == 2), locating and fetching start again so the
			// newly linked device gets weather too. The address chosen for this link is then saved
			// through setBULETOOTH_MAC.
			if ("cm.hetao.anlubao.le.ACTION_GATT_CONNECTED".equals(action)) { // 连接蓝牙
				showBuleBoothContent();// 显示蓝牙图标
				Tools.delay(200);
				if (MyApplication.WEATHERISSENDED == 2) {
					broadcastUpdate("cm.hetao.anlubao.le.ACTION_GET_WEAHTER");
					Log.e("天气", "指令再次发出");
				}
				MyApplication.setBULETOOTH_MAC(MyApplication.BLUETOOTH_ADDRESS);

			} else if ("cm.hetao.anlubao.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) { // 断开蓝牙
				// A drop during a firmware update clears UPDATE_STATE and sends the same
				// SERVICE_UPDATE_SUECESS broadcast that every other end of an update sends.
				showToastText("蓝牙连接中断");
				showBuleBoothContent();
				// 固件升级中断开蓝牙
				if (MyApplication.UPDATE_STATE) {
					MyApplication.UPDATE_STATE = false;
					logger.debug("蓝牙连接断开" + Common.getCurrentDateTimeString());
					showToastText("设备断开，更新终止");
					broadcastUpdate("cm.hetao.anlubao.le.SERVICE_UPDATE_SUECESS");
				}
			} else if ("cm.hetao.anlubao.le.ACTION_DATA_AVAILABLE"
					.equals(action)) {// 蓝牙返回命令

				// Each reply from the device arrives as one string in EXTRA_DATA.
				final String data = intent
						.getStringExtra("cm.hetao.anlubao.le.EXTRA_DATA");

				JSONObject job = new JSONObject();
				String DEVCEID = "";
				int ver = 0;
				// "number" and "v" are read in one try block. If "number" is absent, "v" is never
				// read and ver stays 0, and a 0 version never overwrites NOW_VER. A line that is not
				// JSON leaves job empty, and a missing "number" keeps the stored device id.
				try {
					job = new JSONObject(data);
					DEVCEID = job.getString("number");
					ver = job.getInt("v");
				} catch (JSONException e) {
					e.printStackTrace();
					logger.debug(e
							+ Common.getCurrentDateTimeString());
				}
				// A version of 0 means none was read, so it never replaces NOW_VER.
				if (ver != 0) {
					if (MyApplication.NOW_VER != ver) {
						MyApplication.setNOW_VER(ver);
					}
				}
				// Device info is posted only when a non-empty id differs from the stored
				// HUD_DEVCEID, so repeated replies from the same device post once.
				if (!"".equals(DEVCEID)) {
					if (!MyApplication.HUD_DEVCEID.equals(DEVCEID)) {
						MyApplication.setHUD_DEVCEID(DEVCEID);
						// 上传设备版本信息
						Common.postVisit(netStatus, mContext,
								BaseActivity.this);
					}
				}

				// 固件更新中 通知命令
				if (MyApplication.UPDATE_STATE) {
					// Each reply moves the update forward by one step. With errno 0 the index
					// advances and the next command is sent with a trailing newline, and the
					// progress bar follows. For example, index 0 becomes 1, UPDATE_COMMANDS[1] is
					// sent and progress is 1. When the index reaches the array length nothing more
					// is sent. Errno 1, 2 or 3 ends the update. A missing errno leaves -1, which
					// sends nothing and waits for the next reply. UpdateprogressBar is never
					// assigned here, so the update screen must set it.
					Log.e("固件升级", "继续发送指令");
					int returnRueslt = -1;
					try {
						returnRueslt = job.getInt("errno");
					} catch (JSONException e) {
						logger.debug(e
								+ Common.getCurrentDateTimeString());
					}
					if (returnRueslt == 0) {
						MyApplication.UPDATE_INDEX++;
						if (MyApplication.UPDATE_COMMANDS.length > MyApplication.UPDATE_INDEX) {
							logger.debug("固件更新成功一条"
									+ MyApplication.UPDATE_COMMANDS[MyApplication.UPDATE_INDEX]
									+ Common.getCurrentDateTimeString());
							Commond.SendDataToBlueBooth(
									getApplicationContext(),
									MyApplication.UPDATE_COMMANDS[MyApplication.UPDATE_INDEX]
											+ "\n");
							UpdateprogressBar
									.setProgress(MyApplication.UPDATE_INDEX);
						}
					} else if (returnRueslt == 1) {
						MyApplication.UPDATE_STATE = false;
						logger.debug("固件更新失败"
								+ MyApplication.UPDATE_COMMANDS[MyApplication.UPDATE_INDEX]
								+ Common.getCurrentDateTimeString());
						showToastText("固件更新失败");
						broadcastUpdate("cm.hetao.anlubao.le.SERVICE_UPDATE_SUECESS");
						// Returning here skips the weather check for this reply; the firmware
						// branches that end the update all do the same.
						return;
					} else if (returnRueslt == 2) {
						MyApplication.UPDATE_STATE = false;
						logger.debug("固件更新版本太低" + Common.getCurrentDateTimeString());
						showToastText("固件更新版本太低");
						broadcastUpdate("cm.hetao.anlubao.le.SERVICE_UPDATE_SUECESS");
						return;
					} else if (returnRueslt == 3) { /* 固件更新成功 */
						MyApplication.UPDATE_STATE = false;
						logger.debug("固件更新成功"
								+ Common.getCurrentDateTimeString());
						showToastText("固件更新成功，设备重启中。。。");
						// Once the device reports success, the command built by
						// Commond.LightOrSound(3, 1) is sent, and then the update-finished
						// broadcast.
						int lightOrsound = 3;
						String comm = Commond.LightOrSound(lightOrsound, 1);
						Commond.SendDataToBlueBooth(getApplicationContext(),
								comm);
						// 固件升级完成
						broadcastUpdate("cm.hetao.anlubao.le.SERVICE_UPDATE_SUECESS");
						return;
					}
				}
				// 天气发送指令
				if (MyApplication.WEATHERISSENDED == 1) {
					// While WEATHERISSENDED is 1, a reply whose "error" is "weather" moves it to
					// 2. Any other reply resends MyApplication.LocalWeather. If the reply has no
					// "error" key, the state drops to 0 and the weather is still resent, because
					// returnString stays empty.
					Log.e("天气", "指令等待接收返回");
					String returnString = "";
					try {
						returnString = job.getString("error");
					} catch (JSONException e) {
						MyApplication.WEATHERISSENDED = 0;
					}
					if ("weather".equals(returnString)) {
						MyApplication.WEATHERISSENDED = 2;
						Log.e("天气", "指令等待接收成功");
					} else {
						Commond.SendDataToBlueBooth(getApplicationContext(),
								Commond.SendWeahterCommand(MyApplication.LocalWeather));
						Log.e("天气", "指令再次发出");
					}

				}
			} else if ("cm.hetao.anlubao.le.SERVICE_SEND_COMMAND".equals(action)) {
				// Lets code without a direct link ask the currently started activity to send raw
				// data; an empty string shows a toast instead of being sent.
				String SendData = (String) intent.getExtras().get(
						"BLUE_TOOTH_DATA");
				if ("".equals(SendData)) {
					showToastText("指令为空");
				} else {
					Commond.SendDataToBlueBooth(mContext, SendData);
				}
			} else if ("cm.hetao.anlubao.le.ACTION_GET_WEAHTER".equals(action)) {
				// Starts a new location fix, which leads to a weather fetch and, if connected, a
				// weather send.
				getCityWeather();
				Log.e("天气", "指令再次发出");
			}
		}
	};

	private GestureDetector gestureDetector;
	/**
	 * Only the horizontal distance counts. More than 100 px to the right gives RIGHT and more than
	 * 100 px to the left gives LEFT, while anything shorter is not consumed. For example, a 150 px
	 * swipe right calls onBack unless the style is home, register or main.
	 */
	private OnGestureListener onGestureListener = new SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {

			float temp_X = e2.getX() - e1.getX(); // x方向位移
			float temp_Y = e2.getY() - e1.getY(); // y方向位移

			if (temp_X > 100) {
				doResult(RIGHT);
			} else if (temp_X < -100) {
				doResult(LEFT);
			} else {
				return false;
			}
			return true;
		}
	};

	/**
	 * 重写用户事件方法 此处监听的是屏幕触摸事件 并将此事件传递给手势识别类
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every touch, but its result is ignored; the default handler's result
		// is what is returned.
		this.gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * 监视快速滑动
	 * 
	 * @param action
	 *            参数为滑动方向
	 */
	public void doResult(int action) {
		// RIGHT goes through onBack, so firmware-update blocking and the register-screen redirect
		// apply to swipes too; LEFT only prints.
		switch (action) {

			case RIGHT:
				System.out.println("go right");
				// 如果为主界面或者注册页面 不允许通过右滑 返回
				if (mStyle != STYLE_HOME && mStyle != STYLE_REG
						&& mStyle != STYLE_MAIN) {
					onBack();
				}
				break;
			case LEFT:
				System.out.println("go left");
				break;
			default:
				break;
		}
	}

	protected void showBigPicture(String img) {
		// Null or empty paths show a toast instead of opening the viewer; the path is passed as
		// the "imageUrl" extra.
		if (img == null || img.length() == 0) {
			showToastText("暂无上传图片");
		} else {
			Intent intent = new Intent();
			intent.putExtra("imageUrl", img);
			openActivity(intent, ShowPicZoomActivity.class);
		}
	}

	/**
	 * Same as the single-argument form, but it also passes frompic for ShowPicZoomActivity to
	 * read.
	 */
	public void showBigPicture(String img, int frompic) {
		if (img == null || img.length() == 0) {
			showToastText("暂无上传图片");
		} else {
			Intent intent = new Intent();
			intent.putExtra("imageUrl", img);
			intent.putExtra("frompic", frompic);
			openActivity(intent, ShowPicZoomActivity.class);
		}
	}

	/**
	 * 发送天气信息
	 */
	protected void SendWeahterInfo(WeatherBaiduInfo weatherinfo) {
		// Builds the weather command from the given info and sends it without changing
		// WEATHERISSENDED; callers set that state themselves.
		Commond.SendDataToBlueBooth(getApplicationContext(),
				Commond.SendWeahterCommand(weatherinfo));
	}

	protected void getCityWeather() {
		// Each call stops the previous LocationClient before replacing the field, so only the
		// latest client polls and the listener's stop() acts on it.
		if (mLocationClient != null)
			mLocationClient.stop();
		mLocationClient = new LocationClient(getApplicationContext());
		this.initLocation();
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();
	}

	protected void getCityWeatherTask(String cityname) {
		// Runs GetCityWeatherTask for the named city; the result is handled in
		// mGetCityWeatherListener.
		GetCityWeatherTask task = new GetCityWeatherTask(this);
		TaskParams param = new TaskParams();
		param.put("cityname", cityname);
		task.setListener(mGetCityWeatherListener);
		task.execute(param);
	}

	/**
	 * 定位SDK监听函数
	 * 
	 */
	protected class MyLocationListener implements BDLocationListener {

		/**
		 * The first fix with a non-null city stores the name, stops the client and starts the
		 * weather task unless the name is empty. A null city leaves the client running, so it
		 * retries on the 2000 ms scan span. An exception restarts the client.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				if (location.getCity() != null) {
					MyApplication.setCityName(location.getCity());
					mLocationClient.stop();
					if (!location.getCity().equals("")
							&& location.getCity() != null) {
						getCityWeatherTask(location.getCity());
					}
				} else {
					Log.e("定位获取城市失败", "暂时未获取城市3秒后再试1");
				}

			} catch (Exception e) {
				mLocationClient.start();
				Log.e("定位获取城市失败", e.toString());
			}

		}

	}

	/**
	 * 获取天气回调接口 获取天气信息
	 */
	protected TaskListener mGetCityWeatherListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Only an OK result replaces LocalWeather. WEATHERISSENDED is set to 1 before sending,
			// so the receiver treats the next device reply as the acknowledgement check. When the
			// device is not linked, the weather is only stored.
			GetCityWeatherTask myTask = (GetCityWeatherTask) task;
			if (result == TaskResult.OK) {
				MyApplication.LocalWeather = myTask.getData();
				if (MyApplication.BLUETOOTH_CONNTENTED) {
					MyApplication.WEATHERISSENDED = 1;
					SendWeahterInfo(MyApplication.LocalWeather);
				}
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}
	};

	/***
	 * 初始化location client
	 */
	private void initLocation() {
		// mLocationClient must already be assigned, as getCityWeather does. The 2000 ms scan span
		// sets how often a fix is retried until onReceiveLocation stops the client. Coordinates
		// use the gcj02 type.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置坐标类型
		option.setScanSpan(2000);// 设置发起定位请求的间隔时间为2000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
		option.setIgnoreKillProcess(false);
		/**
		 *
		 * 可选，默认false，设置是否允许模拟gps
		 */
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(false);// 可选，默认false，设置是否需要位置描述
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI列表
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns text ending with the address, and the last 17 characters are taken as
		// the MAC. For example, a 24-character "HUD-01 AA:BB:CC:DD:EE:FF" keeps characters 7 to
		// 23. Anything shorter than 17 is ignored.
		switch (requestCode) {
			case REQUEST_CONNECT_DEVICE:
				// 选择设备到蓝牙连接
				if (resultCode == Activity.RESULT_OK) {
					String address = data.getExtras().getString(
							DeviceListActivity.EXTRA_DEVICE_ADDRESS);
					/**
					 * 取末尾17位作为mac地址
					 */
					int infolen = address.length();// 获取字符串长度
					if (infolen >= 17) {
						address = address.substring(infolen - 17);
						MyApplication.BLUETOOTH_ADDRESS = address;
						if (!MyApplication.BLUETOOTHISBLE) {
							// Classic Bluetooth resolves the device and broadcasts it in
							// ACTION_SELECTED_DEVICE. The BLE path only broadcasts
							// ACTION_START_CONNECTED, with the address left in BLUETOOTH_ADDRESS.
							BluetoothDevice device = BluetoothTools.adapter
									.getRemoteDevice(address);
							// 将蓝牙设备传递给蓝牙服务
							Intent selectDeviceIntent = new Intent(
									"ACTION_SELECTED_DEVICE");
							selectDeviceIntent.putExtra(
									"DEVICE", device);
							sendBroadcast(selectDeviceIntent);
						} else {// BLE的连接代码
							broadcastUpdate("cm.hetao.anlubao.le.ACTION_START_CONNECTED");
						}
					}
				}
				break;
			// If the user declines to turn Bluetooth on, this activity finishes.
			case REQUEST_ENABLE_BT:
				// 当“启用蓝牙功能”请求完成时
				if (resultCode != Activity.RESULT_OK) {
					Log.d("蓝牙连接", "BT not enabled");
					Toast.makeText(this, R.string.bt_not_enabled_leaving,
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
		}
	}

	/**
	 * 为顶部显示蓝牙图标添加监听事件
	 */
	protected class clicked implements OnClickListener {
		@Override
		public void onClick(View view) {
			// A tap while linked disconnects, unless a firmware update is running. A tap while
			// unlinked turns the adapter on if needed and waits 1500 ms. It then reconnects to the
			// stored address, or opens the device picker when no address is stored.
			if (view.getId() == mbtnConnect.getId()) {
				if (MyApplication.BLUETOOTH_CONNTENTED) {
					if (MyApplication.UPDATE_STATE) {
						showToastText("设备升级中，不可断开设备连接");
					} else {
						broadcastUpdate("cm.hetao.anlubao.le.ACTION_CLOSE_CONNECTED");
					}
				} else {
					BluetoothAdapter mBtAdapter = BluetoothAdapter
							.getDefaultAdapter();
					// 蓝牙未开启则开启
					if (!mBtAdapter.isEnabled()) {
						mBtAdapter.enable();
						Tools.delay(1500);
					}
					if (!"".equals(MyApplication.BLUETOOTH_ADDRESS)) {
						showToastText("蓝牙重新连接中...");
						broadcastUpdate("cm.hetao.anlubao.le.ACTION_START_CONNECTED");
					} else {
						final Intent serverIntent = new Intent(mContext,
								DeviceListActivity.class);
						startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
					}
				}
			}
		}
	}

	/**
	 * 蓝牙连接 长按 事件
	 */
	protected class longclicked implements OnLongClickListener {
		/**
		 * A long press while linked disconnects over the classic or BLE action, with no
		 * update-running check. While unlinked it always opens the picker, ignoring any stored
		 * address. Returning true keeps the tap handler from also firing.
		 */
		@Override
		public boolean onLongClick(View view) {
			if (view.getId() == mbtnConnect.getId()) {
				if (MyApplication.BLUETOOTH_CONNTENTED) {
					if (!MyApplication.BLUETOOTHISBLE) {
						broadcastUpdate("ACTION_DISCONNENT_DEVICE");
					} else {// BLE的断开代码
						broadcastUpdate("cm.hetao.anlubao.le.ACTION_CLOSE_CONNECTED");
					}
				} else {
					BluetoothAdapter mBtAdapter = BluetoothAdapter
							.getDefaultAdapter();
					// 蓝牙未开启则开启
					if (!mBtAdapter.isEnabled()) {
						mBtAdapter.enable();
						Tools.delay(1500);
					}
					final Intent serverIntent = new Intent(mContext,
							DeviceListActivity.class);
					startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				}
			}
			return true;
		}
	}
}
