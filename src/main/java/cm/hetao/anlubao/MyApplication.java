/*
 * Keeps process-wide state for the app in static fields and ties it to the "config" shared
 * preferences. onCreate runs first: it stores the instance, opens the preferences and reloads the
 * saved city name, version number and HUD device id. It then prepares the cache and image folders,
 * records the start time and device id, and registers a TelListener for call-state changes. The
 * setters write to the preferences with commit() before updating the matching static field, so
 * they depend on onCreate having opened mConfig. Activities register themselves in a list so that
 * exit() can finish them before ending the process.
 */
package cm.hetao.anlubao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import Listeners.TelListener;

import cm.hetao.anlubao.api.UserAccount;
import cm.hetao.anlubao.entity.UserInfo;
import cm.hetao.anlubao.entity.WeatherBaiduInfo;

import com.lanravex.util.FileUtils;
import com.lanravex.util.ImageUtil;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("SdCardPath")
public class MyApplication extends Application {
	private final static String TAG = "MyApplication";
	/**
	 * 全局实例
	 */
	private static MyApplication mInstance = null;
	/**
	 * 系统配置文件
	 */
	
	private static SharedPreferences mConfig = null;
	
	/**
	 * 分页数据数量
	 */
	public static final int DATA_PAGE_SIZE = 10;

	private static final String CONFIG_KEY_USERNAME = "Username";
	private static final String CONFIG_KEY_USERPASSWORD = "Password";
	
	public static int DEFAULT_CITY_ID;
	public static int DEFAULT_CITY_CODE;
	private final static String CONFIG_DEFAULT_CITY_NAME = "DEFAULT_CITY_NAME";
	/**
	 * This is the value before onCreate runs; onCreate replaces it with the saved value and falls
	 * back to the same name.
	 */
	public static String DEFAULT_CITY_NAME = "郑州";

	private final static String CONFIG_NOW_VER = "DEFAULT_NOW_VER";

	private final static String CONFIG_HUD_DEVCEID = "DEFAULT_HUD_DEVCEID";

	public static Date SendMoblieCodePreLimitTime=null;
	public static Date SendNewsPreTime=null;
	public static int FEEDBACK_COUNT=0;

	
	//bluetooth
	public final static String BULETOOTH_MAC = "BULETOOTH_MAC";
	public static boolean BLUETOOTH_CONNTENTED =false;
	public static String BLUETOOTH_ADDRESS="";
	public static BluetoothGattCharacteristic gattCharacteristic=null;

	//HUD
	public static boolean HUD_CONNTENTED =false;


	public static boolean isProgramExit = false;
	
	private static boolean running = false;

	/**
	 * 地址
	 */
	public static String SERVICE_HOST = "http://server.example/";
	public static String IMAGE_HOST = "http://203.0.113.10:1520/";
	public static String IMAGE_LOCAL = FileUtils.basePath;
	public static String ROOT_PATH = FileUtils.basePath;
	
	public static boolean BLUETOOTHISBLE=true;
	public static boolean DEBUG=true;
	public static String deviceId="";


	/**
	 * 天气相关
	 */
		public static WeatherBaiduInfo LocalWeather =null;
		public static int WEATHERISSENDED=0;
	/**
	 * token
	 */
	public static String AG_TOKEN="";


	//升级相关
	public static String[] UPDATE_COMMANDS;
	public static int UPDATE_INDEX=0;
	public static boolean UPDATE_STATE= false;

	//当前版本号
	public static int NOW_VER=0;

	private static Date startTime;


	/**
	 * Each user getter builds a new UserAccount and reads the locally stored user. With no stored
	 * user it returns 0 or an empty string, which the password screen treats as not logged in.
	 */
	public static int getCurrentUserId(){
		UserInfo user = new UserAccount().getDetailFromLocal();
		return (user != null) ? user.getid() : 0;
	}

	public static String getUserName(){
		UserInfo user = new UserAccount().getDetailFromLocal();
		return (user != null) ? user.getUserName() : "";
	}

	public static String getToken(){
		UserInfo user = new UserAccount().getDetailFromLocal();
		return (user != null) ? user.getToken() : "";
	}

	public static String getPassword(){
		UserInfo user = new UserAccount().getDetailFromLocal();
		return (user != null) ? user.getPassword() : "";
	}

	public static String getCityName(){
		return DEFAULT_CITY_NAME;
	}
	public static void setCityName(String cityname){
		// commit() writes synchronously, so the value is saved before the static copy changes.
		mConfig.edit().putString(CONFIG_DEFAULT_CITY_NAME, cityname).commit();
		DEFAULT_CITY_NAME = cityname ;
	}

	public static void setNOW_VER(int value){
		mConfig.edit().putInt(CONFIG_NOW_VER, value).commit();
		NOW_VER = value ;
	}

	public static void setHUD_DEVCEID(String value){
		mConfig.edit().putString(CONFIG_HUD_DEVCEID, value).commit();
		HUD_DEVCEID = value ;
	}
	/**
	 * Loaded from preferences in onCreate and kept in step by setHUD_DEVCEID.
	 */
	public static String HUD_DEVCEID = "";


	public static void setBULETOOTH_MAC(String value) {
		mConfig.edit().putString(BULETOOTH_MAC, value).commit();
	}
	public static String getBULETOOTH_MAC() {
		// Read from preferences on every call rather than cached. An absent key gives an empty
		// string, and surrounding whitespace is trimmed.
		return mConfig.getString(BULETOOTH_MAC,"").trim();
	}
	
	public static void userLogout(){
		UserAccount api = new UserAccount();
		api.deleteDetail();
	}
	
	/**
	 * 加载中的提醒
	 */
	private Drawable mPlaceHolder = null;

	public static MyApplication getInstance() {
		return mInstance;
	}
	
	public SharedPreferences getConfig() {
		return mConfig;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance() returns this instance to the activities that call
		// addActivity.
		mInstance = this;
		mConfig = getSharedPreferences("config", android.content.Context.MODE_PRIVATE);
		DEFAULT_CITY_NAME = mConfig.getString(CONFIG_DEFAULT_CITY_NAME, "郑州");
		NOW_VER=mConfig.getInt(CONFIG_NOW_VER, 0);
		HUD_DEVCEID=mConfig.getString(CONFIG_HUD_DEVCEID, "");
		File cacheDir = new File(getCachePath());
		if (!cacheDir.exists())
			cacheDir.mkdir();

		ImageUtil.createTempImageFolder();
		ImageUtil.createImageFolder();
		setStartTime(new Date());
		TelephonyManager telephonyManager =(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		setDeviceId(telephonyManager.getDeviceId());
		// Building the listener with this context also fills the static context that
		// TelListener.getPeople needs for contact lookups.
		telephonyManager.listen(new TelListener(this), PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * 应用退出
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	/**
	 * Activities add themselves here in their onCreate; the list keeps insertion order.
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	/**
	 * Finishes every registered activity, skipping null entries, then ends the process.
	 * System.exit sits in finally so the process ends even if a finish call throws.
	 */
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	/**
	 * 取应用缓存路径
	 */
	public String getCachePath() {
		// Built from the package name; for example, a package a.b gives /data/data/a.b/cache/.
		// onCreate creates this directory when it is missing.
		return "/data/data/" + getPackageName() + "/cache/";
	}

	public String getDataBasePath() {
		return "/data/data/" + getPackageName() + "/database/";
	}
	/**
	 * 取应用版本号
	 */
	public int getVersionCode() {
		// Stays 0 when the package lookup throws, so 0 means the version is unknown.
		int versionCode = 0;

		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkEnabled() {

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// A device without Wi-Fi or without a mobile network has no NetworkInfo for that type.
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// True when either the Wi-Fi or the mobile network is connected; a null NetworkInfo counts
		// as not connected.
		return (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
				|| (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED);
	}

	boolean isPlaceholder(Drawable d) {
		return d == mPlaceHolder;
	}

	public static String getPhoneDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String sdeviceId) {
		deviceId = sdeviceId;
	}

	public void setStartTime(Date starttime) {
		startTime = starttime;
	}

	public static Date getStartTime() {
		return startTime;
	}

	public void setExit(boolean exit) {
		isProgramExit = exit;
	}

	public boolean isExit() {
		return isProgramExit;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		MyApplication.running = running;
	}
}
