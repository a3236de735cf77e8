/*
 * Keeps a link to the navigation SDK's remote visitor open while the service runs, and turns its
 * route-guidance events into commands sent over Bluetooth. onCreate registers both callback
 * objects with BNRemoteVistor. onStartCommand registers a close-app receiver, starts a reconnect
 * timer task that calls open() until onConnected reports success, and schedules a periodic
 * weather-request broadcast. The connect callback and the reconnect task share the flags
 * bRecoonectRun, ISTIMEERRUNING, ReConnNums and IsGetWeather, so a drop restarts the reconnect
 * cycle and pauses weather broadcasts until the link returns. Maneuver events become turn-icon
 * commands, a navigation end or a disconnect sends the end command, and the other handlers do no
 * more than log or format text.
 */
package com.baidu.navi.event.vistor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;
import cm.hetao.anlubao.service.Commond;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;
import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback;
import com.lanravex.util.Common;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class NaviHudService extends Service {
	private static final String TAG = NaviHudService.class.getSimpleName();
	private static final Logger logger = LoggerFactory.getLogger();
	/**
	 * Current reconnect task, kept so ReadyHudConncent can cancel one that is still scheduled
	 * before scheduling its replacement.
	 */
	private ReConncentTimerTask mReConncentTimerTask;
	/**
	 * Current weather task, replaced on each onStartCommand.
	 */
	private GetWeatherTimerTask mGetWeatherTimerTask;
	
	/**
	 * Counts reconnect attempts in the current cycle, and onConnected resets it to 1. It only sets
	 * the period of the next task scheduled, because Timer fixes a task's period when the task is
	 * scheduled. Example: after a repeated start with ReConnNums at 3, the new task repeats every
	 * 9000 ms.
	 */
	private int ReConnNums = 1;
	/**
	 * True while the link should be re-opened. onStartCommand and onClose set it, onConnected
	 * clears it, and each reconnect tick reads it.
	 */
	boolean bRecoonectRun = true;
	/**
	 * True from scheduling a reconnect task until that task cancels itself. onClose starts a new
	 * cycle only while it is false, so a drop during a running cycle leaves the existing task to
	 * keep retrying.
	 */
	boolean ISTIMEERRUNING = false;
	/**
	 * Gates the weather broadcast. onClose clears it and onConnected sets it again, so the weather
	 * timer keeps firing but sends nothing while disconnected.
	 */
	boolean IsGetWeather = true;
	boolean bThread = false;
	/**
	 * Single timer thread that runs each reconnect task in turn. It is cancelled for good in
	 * onDestroy.
	 */
	Timer timer = new Timer();
	/**
	 * Separate timer for the weather task, so its runs do not queue behind reconnect attempts on
	 * the other timer's thread.
	 */
	Timer timerweather = new Timer();
	
	class ReConncentTimerTask extends TimerTask {
		@Override
		public void run() {
			// onConnected clears bRecoonectRun, so the first tick after a connection cancels this
			// task itself, even when the field already holds a newer one. Resetting ISTIMEERRUNING
			// then lets the next onClose start a new cycle.
			if (false == bRecoonectRun) {
				cancel();
				ISTIMEERRUNING = false;
			} else {
				// Counted before the attempt, so the value reflects the attempts made in this
				// cycle.
				ReConnNums++;
				// Sets the server address and calls open(). Success or failure is reported later
				// through mConnectCallback, not returned here.
				BNRemoteVistor.getInstance().setServerIPAddr("");
				BNRemoteVistor.getInstance().open();
			}
		}
	}
	
	class GetWeatherTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the weather timer's thread and only sends a broadcast; the work is left to
			// the receivers of that action.
			if (IsGetWeather)
			{
				broadcastUpdate("cm.hetao.anlubao.le.ACTION_GET_WEAHTER");
				Log.e("导航输出天气","次数");
			}
		}
	}
	
	/**
	 * Connection lifecycle callbacks passed to init in onCreate; they drive the reconnect and
	 * weather flags.
	 */
	private HUDSDkEventCallback.OnConnectCallback mConnectCallback = new HUDSDkEventCallback.OnConnectCallback() {
		@Override
		public void onStartLBSAuth() {
			
		}
		@Override
		public void onReConnected() {
			Log.e("BNRemote", "重新连接到百度导航reConnect to server success");
		}
		
		@Override
		public void onEndLBSAuth(int result, String reason) {
			
		}
		@Override
		public void onConnected() {
			Log.e("BNRemote", "成功连接connect to server success");
			// Marks the link as up for the whole app. Clearing bRecoonectRun is what stops the
			// reconnect task on its next tick.
			MyApplication.HUD_CONNTENTED = true;
			bRecoonectRun = false;
			// Resets the attempt count so the next cycle starts with a 3000 ms period.
			ReConnNums = 1;
			IsGetWeather = true;
		}
		
		@Override
		public void onClose(int code, String closeReason) {
			// 如果连接断开，则退出导航界面
			Log.e("BNRemote","连接断开MainActivity.................onClose()  disconnect, reason = " + closeReason);
            // Sends the end-of-navigation command only when the app still believed it was
            // connected, so a close reported while already disconnected does not send it a second
            // time.
            if (MyApplication.HUD_CONNTENTED )
            {
            	String comm = Commond.Navi(99, 0, "导航结束");//关闭HUD;
            	Commond.SendDataToBlueBooth(getApplicationContext(), comm);	
            }
			MyApplication.HUD_CONNTENTED = false;
            bRecoonectRun = true;
            IsGetWeather = false;
            
		    // Starts a cycle only when no reconnect task is live. If the previous task has not yet
		    // run the tick that cancels it, setting bRecoonectRun again lets that same task go on
		    // retrying.
		    if (!ISTIMEERRUNING)
		    {
		      ReadyHudConncent();
		    }
    			
			Log.v("百度HUD", "连接断开 " + closeReason);
		}

		// Logs the server version when authentication succeeds and ignores a null message.
		@Override
		public void onAuth(BNRemoteMessage.BNRGAuthSuccess auth) {
			if (auth != null) {
				Log.d("BNRemote",
						"认证成功， 服务器版本: auth success, serverVer = "
								+ auth.getServerVersion());
				String serverVer = auth.getServerVersion();
				Log.v("百度HUD", "认证成功， 服务器版本: " + serverVer);
				
			}
		}
	};

	/**
	 * Guidance callbacks passed to init in onCreate. Only the maneuver and navigation-end handlers
	 * send anything to the Bluetooth device.
	 */
	private HUDSDkEventCallback.OnRGInfoEventCallback mRGEventCallback = new HUDSDkEventCallback.OnRGInfoEventCallback() {
		@Override
		public void onRemainInfo(BNRemoteMessage.BNRGRemainInfo remainInfo) {
			Log.d("BNRemote", "onRemainInfo.............distance = "
					+ remainInfo.getRemainDistance() + ", time = "
					+ remainInfo.getRemainTime());
			calculateTotalRemainDistString(remainInfo.getRemainDistance());
			calculateArriveTime(remainInfo.getRemainTime());
		}

		@Override
		public void onNextRoad(BNRemoteMessage.BNRGNextRoad nextRoad) {
			Log.d("BNRemote", "onNextRoad...........nextRoadName = "
					+ nextRoad.getNextRoadName());
		}

		@Override
		public void onManeuver(BNRemoteMessage.BNRGManeuver maneuver) {
			Log.d("BNRemote",
					"onManeuver...........name = "
							+ maneuver.getManeuverName() + ", distance = "
							+ maneuver.getManeuverDistance()
							+ ",nextRoadName = " + maneuver.getNextRoadName());

			String nextRoadName = maneuver.getNextRoadName();
			// The raw maneuver name, not getManeuverName(), is used for the icon lookup.
			String turnName = maneuver.name;
			// Default icon id, kept when the maneuver has no name.
			int turnIconResId = SimpleGuideModle.gTurnID[0];
			// Appends ".png" before the lookup. A null or empty name skips both this step and the
			// lookup, which leaves the default id.
			if (turnName != null && !"".equalsIgnoreCase(turnName)) {
				turnName = turnName + ".png";
			}
			if (turnName != null && !"".equalsIgnoreCase(turnName)) {
				turnIconResId =SimpleGuideModle.getInstance().getTurnId(turnName);
			}
			Log.v("百度HUD", "机动点信息: " + maneuver.getNextRoadName() + nextRoadName
					+ turnIconResId);
			
			// An id of 0 sends nothing. Otherwise the command carries the icon id, the distance to
			// the maneuver and the next road name.
			if (turnIconResId != 0)
			{
				String comm = Commond.Navi(turnIconResId, maneuver.getManeuverDistance(), nextRoadName);
				Commond.SendDataToBlueBooth(getApplicationContext(), comm);	
			}
		}

		@Override
		public void onCurrentRoad(BNRemoteMessage.BNRGCurrentRoad currentRoad) {
			Log.d("BNRemote", "当前道路:onCurrentRoad...........curRoadName = "
					+ currentRoad.getCurrentRoadName());
			String curRoadName = currentRoad.getCurrentRoadName();
			Log.v("百度HUD", "当前道路: " + curRoadName);
		}

		@Override
		public void onServiceArea(BNRemoteMessage.BNRGServiceArea serviceArea) {
			Log.d("BNRemote", "onServiceArea............name = "
					+ serviceArea.getServiceAreaName() + ", distance = "
					+ serviceArea.getServiceAreaDistance());
			StringBuffer buf = new StringBuffer();
			buf.append(getFormatAfterMeters(serviceArea.getServiceAreaDistance()));
			buf.append(" ").append(serviceArea.getServiceAreaName());
		}

		@Override
		public void onNaviStart(BNRemoteMessage.BNRGNaviStart naviStart) {
			Log.d("BNRemote", "导航开始onNaviStart...........");
			logger.debug("百度HUD导航开始 " + Common.getCurrentDateTimeString());
		}

		@Override
		public void onNaviEnd(BNRemoteMessage.BNRGNaviEnd naviEnd) {
			Log.d("BNRemote", "导航结束onNaviEnd...........");
			// Sends the same end command (id 99, distance 0) that onClose sends, so the Bluetooth
			// side gets one message whether navigation ends or the link drops.
			String comm = Commond.Navi(99, 0, "导航结束");//关闭HUD;
			Commond.SendDataToBlueBooth(getApplicationContext(), comm);
		}

		@Override
		public void onGPSLost(BNRemoteMessage.BNRGGPSLost gpsLost) {
			Log.d("BNRemote", "GPS信号丢失onGPSLost....");
		}

		@Override
		public void onGPSNormal(BNRemoteMessage.BNRGGPSNormal gpsNormal) {
			Log.d("BNRemote", "GPS信号正常onGPSNormal....");
		}

		@Override
		public void onRoutePlanYawing(BNRemoteMessage.BNRGRPYawing yawing) {
			Log.d("BNRemote", "偏航中...onRoutePlanYawing............");

		}

		@Override
		public void onRoutePlanYawComplete(BNRemoteMessage.BNRGRPYawComplete yawComplete) {
			Log.d("BNRemote", "偏航算路完成onRoutePlanYawComplete............");
		}

		@Override
		public void onAssistant(BNRemoteMessage.BNRGAssistant assistant) {
			Log.d("BNRemote",
					"onAssistant......distance = "
							+ assistant.getAssistantDistance() + ", type = "
							+ assistant.getAssistantType());
			String assistantTips = "";
			// A non-positive distance, or a type with no case such as 10, leaves the tip empty,
			// and the result is only logged. Example: type 1 at 500 m gives "前方", then the
			// formatted distance text, then the tunnel label.
			if (assistant.getAssistantDistance() > 0) {
				String assistantTypeS;
				switch (assistant.getAssistantType()) {
				case 0:
					assistantTypeS = "合流";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 1:
					assistantTypeS = "隧道";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 2:
					assistantTypeS = "桥梁";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 3:
					assistantTypeS = "铁路";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 4:
					assistantTypeS = "急转弯";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 5:
					assistantTypeS = "陡坡";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 6:
					assistantTypeS = "落石";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 7:
					assistantTypeS = "事故多发区";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				// Speed cameras also append the speed limit reported with the event.
				case 8:
					assistantTypeS = "测速摄像";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS
							+ "限速： " + assistant.getAssistantLimitedSpeed();
					break;
				case 9:
					assistantTypeS = "交通信号灯摄像";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 11:
					assistantTypeS = "区间测速";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 12:
					assistantTypeS = "注意儿童";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 13:
					assistantTypeS = "路面不平";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 14:
					assistantTypeS = "道路变窄";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 15:
					assistantTypeS = "前面村庄";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 16:
					assistantTypeS = "路面易滑";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 17:
					assistantTypeS = "禁止超车";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				case 18:
					assistantTypeS = "请铭喇叭";
					assistantTips = "前方"
							+ getFormatAfterMeters(assistant
									.getAssistantDistance()) + assistantTypeS;
					break;
				default:
					break;
				}
			}
			Log.v("百度HUD", "辅助诱导信息: " + assistantTips);
		}

		@Override
		public void onCruiseStart(BNRemoteMessage.BNRGCruiseStart cruiseStart) {
			Log.d("BNRemote", "开启电子狗cruise start");
		}

		@Override
		public void onCruiseEnd(BNRemoteMessage.BNRGCruiseEnd cruiseEnd) {
			Log.d("BNRemote", "关闭电子狗cruise end");
		}

		@Override
		public void onRouteInfo(BNRemoteMessage.BNRGRouteInfo routeInfo) {
			Log.d("BNRemote", "onRouteInfo...... ");
		}

		@Override
		public void onNearByCamera(BNRemoteMessage.BNRGNearByCameraInfo nearByCamera) {
			Log.d("BNRemote", "onNearByCamera...... ");
		}

		@Override
		public void onDestInfo(BNRemoteMessage.BNRGDestInfo destInfo) {
			Log.d("BNRemote", "onDestInfo...... ");
		}

		@Override
		public void onCurShapeIndexUpdate(BNRemoteMessage.BNRGCurShapeIndexUpdate shapeIndexUpdate) {
			Log.d("BNRemote", "onCurShapeIndexUpdate...... ");
		}

		@Override
		public void onCarInfo(BNRemoteMessage.BNRGCarInfo carInfo) {
			Log.d("BNRemote", "onCarInfo...... ");
		}

		@Override
		public void onCarTunelInfo(BNRemoteMessage.BNRGCarTunelInfo carTunelInfo) {
			Log.d("BNRemote", "onCarTunelInfo...... ");
		}

		@Override
		public void onCarFreeStatus(BNRemoteMessage.BNRGCarFreeStatus carFreeStatus) {
			Log.d("BNRemote", "onCarFreeStatus...... ");
		}

		@Override
		public void onEnlargeRoad(BNRemoteMessage.BNEnlargeRoad enlargeRoad) {
			Log.d("BNRemote", "onEnlargeRoad......enlargeRoad = " + enlargeRoad);
		}

	};
	
	// 监听关闭导航服务
	 private final BroadcastReceiver mBuleBoothOpenCloseReceiver = new BroadcastReceiver() {
	        // Stops the service when the app-wide close action arrives, which leads to onDestroy
	        // and its cleanup.
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            if ("cm.hetao.anlubao.le.ACTION_CLOSE_APP".equals(action)) {
	            	stopSelf();
	            }
	        }
	    };

	private final IBinder mBinder = new LocalBinder();
		 
	 /**
	  * Matches only the close-app action. The registration in onStartCommand also requires senders
	  * to hold the app's broadcast permission.
	  */
	 private static IntentFilter makeBuleBoothOpenCloseIntentFilter() {
	        final IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("cm.hetao.anlubao.le.ACTION_CLOSE_APP");
	        return intentFilter;
	    }
	 	    
	/**
	 * Sends an intent that carries only the action, with no extras, as an ordinary broadcast.
	 */
	private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers the package name, its version name and both callback objects with the SDK.
		// This must happen before the reconnect task calls open(), which holds because Android
		// calls onCreate before onStartCommand.
		BNRemoteVistor.getInstance().init(getApplicationContext(),
				getPackageName(), getAppVersionName(this, getPackageName()),
				mRGEventCallback, mConnectCallback);

		// 默认关闭BNsdk输出日志
		BNRemoteVistor.getInstance().setShowLog(false);
	}
	
	 @Override
	    public void onStart(Intent intent, int startId) {
	        super.onStart(intent, startId);
	        Log.d(TAG, "onStart" + intent);
	    }
	 
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns Service's default start mode.
        int retVal = super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "onStartCommand" + intent);
        
        // Re-arms reconnecting on each start, even when a previous start already connected.
        bRecoonectRun = true;
        //注册广播
        registerReceiver(mBuleBoothOpenCloseReceiver, makeBuleBoothOpenCloseIntentFilter(),
        		"cm.hetao.anlubao.permission.BROADCAST", null);

        // Starts a reconnect cycle and replaces any task left from a previous start.
        ReadyHudConncent();
        
        //设置定时器开启获取天气
        // A repeated start replaces the weather task of the previous one instead of adding to it.
        if (mGetWeatherTimerTask != null)
        	mGetWeatherTimerTask.cancel();
        mGetWeatherTimerTask = new GetWeatherTimerTask();
        // First weather request after 3 minutes (180000 ms), then one every 30 minutes (1800000
        // ms).
        timerweather.schedule(mGetWeatherTimerTask, 3*60*1000, 30 * 60*1000);
        
        return retVal;
    }
	
	private void ReadyHudConncent()
	{
		// A cancelled TimerTask cannot be scheduled again, so every reconnect cycle needs a fresh
		// task on the shared timer. A task still scheduled, as after a repeated start, is cancelled.
		if (mReConncentTimerTask != null)
			mReConncentTimerTask.cancel();
		mReConncentTimerTask = new ReConncentTimerTask();
        // First attempt after 6 s, then one every ReConnNums × 3000 ms. Example: with ReConnNums
        // at 1 the attempts come at 6 s, 9 s, 12 s and so on.
        timer.schedule(mReConncentTimerTask, 6000, ReConnNums*3000);
        // Set after scheduling, so onClose will not start a second cycle while this one runs.
        ISTIMEERRUNING = true;
	}

	/**
	 * Returns no binder, so binding clients receive none. The service is driven by start commands
	 * and the close broadcast.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public class LocalBinder extends Binder {
		public NaviHudService getService() {
			return NaviHudService.this;
		}
	}
	
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
 
	@Override
	public void onDestroy() {
		// Closes the link only when the SDK reports it open, passing code 400 and a user-exit
		// reason.
		if (BNRemoteVistor.getInstance().isConnect()) {
			// 导航结束调用close
			BNRemoteVistor.getInstance().close(400, "User Exit");
		}

		// Both timers stop here, so no task calls open() on the released SDK.
		timer.cancel();
		// A cancelled Timer can never schedule again; a new service instance creates its own
		// timers.
		timerweather.cancel();
		// 释放BNRemoteVistor
		BNRemoteVistor.getInstance().unInit();
		// Pairs with the registration made in onStartCommand.
		unregisterReceiver(mBuleBoothOpenCloseReceiver);
		
		super.onDestroy();
		Log.d(TAG, "onDestroy() executed");
	}
		
	/**
	 * Returns the package's version name, or an empty string when the lookup throws or the name is
	 * null or empty, so init always gets a non-null value.
	 */
	private String getAppVersionName(Context context, String packageName) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
 
	/**
	 * 获取距离字符串
	 * 
	 * @param nextRemainDist
	 * @return
	 */
	private String getFormatAfterMeters(int nextRemainDist) {
		StringBuffer disAfterBuf = new StringBuffer();
		// Formats the distance in Chinese units into the buffer, then inserts that text into the
		// after-meters string resource.
		StringUtils.formatDistance(nextRemainDist, StringUtils.UnitLangEnum.ZH, disAfterBuf);
		return getResources().getString(R.string.nsdk_string_rg_sg_after_meters, disAfterBuf);
	}
 
	/**
	 * 获取距离显示
	 * 
	 * @param nDist
	 */
	private String calculateTotalRemainDistString(int nDist) {
		// Same distance formatting without the resource template, returning only the formatted
		// distance.
		StringBuffer dis = new StringBuffer();
		StringUtils.formatDistance(nDist, StringUtils.UnitLangEnum.ZH, dis);
		return dis.toString();
	}
 
	/**
	 * 计算到达时间
	 * 
	 * @param remainTime
	 */
	private String calculateArriveTime(int remainTime) {
		// Arrival is now plus remainTime seconds, shown in 24-hour HH:mm.
		long mArriveTime = System.currentTimeMillis();
		Date curDate = new Date(mArriveTime);
		
		// The product uses int arithmetic, so a remainTime above 2147483 seconds overflows before
		// it is added to the long.
		mArriveTime += (remainTime * 1000);
		Date arriveDate = new Date(mArriveTime);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String mArriveTimeS = sdf.format(arriveDate);
		GregorianCalendar curCal = new GregorianCalendar();
		curCal.setTime(curDate);
		GregorianCalendar arriveCal = new GregorianCalendar();
		arriveCal.setTime(arriveDate);
 
		// Only the day of the month is compared. Example: at 00:10 with remainTime 600, the
		// arrival at 00:20 falls in hour 0 and takes the wee-hours template with "00:20".
		if (curCal.get(Calendar.DAY_OF_MONTH) == arriveCal.get(Calendar.DAY_OF_MONTH)) {
			// 当天
			if (arriveCal.get(Calendar.HOUR_OF_DAY) == 0) {
				mArriveTimeS = String.format(getString(R.string.nsdk_string_rg_arrive_time_at_wee), mArriveTimeS);
			} else {
				mArriveTimeS = String.format(getString(R.string.nsdk_string_rg_arrive_time), mArriveTimeS);
			}
		} else {
			// 非当天
			int interval = getIntervalDays(curDate, arriveDate);
			if (interval == 1) {// 明天
				// Tomorrow before 04:00 shows the wee-hours label in place of a time. Example:
				// 23:30 plus 3600 s arrives at 00:30, so the interval is 1 and the hour is 0.
				if (arriveCal.get(Calendar.HOUR_OF_DAY) >= 0 && arriveCal.get(Calendar.HOUR_OF_DAY) < 4) {
					// 0-4零点到4点属于凌晨
					mArriveTimeS = String.format(getString(R.string.nsdk_string_rg_arrive_time), getString(R.string.nsdk_string_rg_wee_hours));
				} else {
					mArriveTimeS = String.format(getString(R.string.nsdk_string_rg_arrive_time), getString(R.string.nsdk_string_rg_tomorrow));
				}
			} else if (interval == 2) {// 後天
				mArriveTimeS = String.format(getString(R.string.nsdk_string_rg_arrive_time), getString(R.string.nsdk_string_rg_the_day_after_tomorrow));
			} else if (interval > 2) {// 超过2天 显示 单位：天
				// Three or more days show the day count; for example, an interval of 3 passes "3".
				mArriveTimeS = String.format(getString(R.string.nsdk_string_rg_arrive_time_after_day), interval + "");
			} else {
				// Any other interval falls back to showing the arrival time.
				mArriveTimeS = String.format(getString(R.string.nsdk_string_rg_arrive_time), mArriveTimeS);
			}
		}
		return mArriveTimeS;
	}
 
	/**
	 * 计算日期间隔,日期价差，天数
	 * 
	 * @param fDate
	 * @param oDate
	 * @return 相隔的天数
	 */
	private static int getIntervalDays(Date fDate, Date oDate) {
		// A null date on either side counts as zero days.
		if (null == fDate || null == oDate) {
			return 0;
		}
 
		// The raw millisecond difference is kept if the date-only parsing below throws.
		long intervalMilli = oDate.getTime() - fDate.getTime();
 
		try {
			// 去除显示时分秒
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting to yyyy-MM-dd and parsing back drops the time of day. So 23:30 and 00:30
			// the next day come out one day apart, not the zero that a raw one-hour difference
			// would give.
			fDate = sdf.parse(sdf.format(fDate));
			oDate = sdf.parse(sdf.format(oDate));
			intervalMilli = oDate.getTime() - fDate.getTime();
		} catch (Exception e) {
		}
 
		// Integer division truncates; for example, 172800000 ms gives 2.
		return (int) (intervalMilli / (24 * 60 * 60 * 1000));
	}
}
