// Stand-in for the Baidu navigation HUD SDK (not obtainable): a TCP client of the navigation app that turns its JSON event lines into callbacks on the main looper.
package com.baidu.navisdk.hudsdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class BNRemoteVistor {
	public static int PORT = 8807;
	private static final String TAG = "BNRemoteVistor";
	private static final BNRemoteVistor sInstance = new BNRemoteVistor();

	private String mPkg;
	private String mVersion;
	private String mServerIp;
	private volatile boolean mShowLog;
	private volatile HUDSDkEventCallback.OnRGInfoEventCallback mRGCallback;
	private volatile HUDSDkEventCallback.OnConnectCallback mConnectCallback;
	private Socket mSocket;

	public static BNRemoteVistor getInstance() {
		return sInstance;
	}

	public void init(Context context, String pkg, String version,
			HUDSDkEventCallback.OnRGInfoEventCallback rgCallback,
			HUDSDkEventCallback.OnConnectCallback connectCallback) {
		mPkg = pkg;
		mVersion = version;
		mRGCallback = rgCallback;
		mConnectCallback = connectCallback;
	}

	public void setShowLog(boolean showLog) {
		mShowLog = showLog;
	}

	public void setServerIPAddr(String ip) {
		mServerIp = ip;
	}

	public synchronized void open() {
		if (mConnectCallback == null || mSocket != null) {
			return;
		}
		final Socket socket = new Socket();
		final String host = TextUtils.isEmpty(mServerIp) ? "127.0.0.1" : mServerIp;
		final String hello = "hello " + mPkg + " " + mVersion + "\n";
		mSocket = socket;
		Thread thread = new Thread(() -> run(socket, host, hello), TAG);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized boolean isConnect() {
		return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
	}

	public void close(int code, String reason) {
		closeSocket();
		postConnect(cb -> cb.onClose(code, reason));
	}

	public void unInit() {
		mRGCallback = null;
		mConnectCallback = null;
		closeSocket();
	}

	private void closeSocket() {
		Socket socket;
		synchronized (this) {
			socket = mSocket;
			mSocket = null;
		}
		closeQuietly(socket);
	}

	private void run(Socket socket, String host, String hello) {
		try {
			socket.connect(new InetSocketAddress(host, PORT), 3000);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(hello);
			out.flush();
			postConnect(cb -> cb.onConnected());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				handle(line);
			}
			dropped(socket, "connection closed by server");
		} catch (IOException e) {
			dropped(socket, e.toString());
		}
	}

	private void dropped(Socket socket, String reason) {
		synchronized (this) {
			if (mSocket != socket) {
				return;
			}
			mSocket = null;
		}
		closeQuietly(socket);
		postConnect(cb -> cb.onClose(-1, reason));
	}

	private void handle(String line) {
		if (mShowLog) {
			Log.d(TAG, "event " + line);
		}
		JSONObject o;
		try {
			o = new JSONObject(line);
		} catch (JSONException e) {
			Log.w(TAG, "bad event line: " + line);
			return;
		}
		switch (o.optString("type")) {
		case "auth":
			BNRemoteMessage.BNRGAuthSuccess auth = new BNRemoteMessage.BNRGAuthSuccess(o.optString("serverVersion"));
			postConnect(cb -> cb.onAuth(auth));
			break;
		case "maneuver":
			BNRemoteMessage.BNRGManeuver maneuver = new BNRemoteMessage.BNRGManeuver(
					o.optString("name"), o.optInt("distance"), o.optString("nextRoad"));
			postRG(cb -> cb.onManeuver(maneuver));
			break;
		case "remain":
			BNRemoteMessage.BNRGRemainInfo remain = new BNRemoteMessage.BNRGRemainInfo(o.optInt("distance"), o.optInt("time"));
			postRG(cb -> cb.onRemainInfo(remain));
			break;
		case "assistant":
			BNRemoteMessage.BNRGAssistant assistant = new BNRemoteMessage.BNRGAssistant(
					o.optInt("assistantType"), o.optInt("distance"), o.optInt("limitedSpeed"));
			postRG(cb -> cb.onAssistant(assistant));
			break;
		case "currentRoad":
			BNRemoteMessage.BNRGCurrentRoad currentRoad = new BNRemoteMessage.BNRGCurrentRoad(o.optString("name"));
			postRG(cb -> cb.onCurrentRoad(currentRoad));
			break;
		case "nextRoad":
			BNRemoteMessage.BNRGNextRoad nextRoad = new BNRemoteMessage.BNRGNextRoad(o.optString("name"));
			postRG(cb -> cb.onNextRoad(nextRoad));
			break;
		case "serviceArea":
			BNRemoteMessage.BNRGServiceArea serviceArea = new BNRemoteMessage.BNRGServiceArea(
					o.optString("name"), o.optInt("distance"));
			postRG(cb -> cb.onServiceArea(serviceArea));
			break;
		case "naviStart":
			postRG(cb -> cb.onNaviStart(new BNRemoteMessage.BNRGNaviStart()));
			break;
		case "naviEnd":
			postRG(cb -> cb.onNaviEnd(new BNRemoteMessage.BNRGNaviEnd()));
			break;
		case "gpsLost":
			postRG(cb -> cb.onGPSLost(new BNRemoteMessage.BNRGGPSLost()));
			break;
		case "gpsNormal":
			postRG(cb -> cb.onGPSNormal(new BNRemoteMessage.BNRGGPSNormal()));
			break;
		case "yawing":
			postRG(cb -> cb.onRoutePlanYawing(new BNRemoteMessage.BNRGRPYawing()));
			break;
		case "yawComplete":
			postRG(cb -> cb.onRoutePlanYawComplete(new BNRemoteMessage.BNRGRPYawComplete()));
			break;
		default:
			Log.w(TAG, "unknown event: " + line);
			break;
		}
	}

	private void postConnect(Consumer<HUDSDkEventCallback.OnConnectCallback> call) {
		new Handler(Looper.getMainLooper()).post(() -> {
			HUDSDkEventCallback.OnConnectCallback cb = mConnectCallback;
			if (cb != null) {
				call.accept(cb);
			}
		});
	}

	private void postRG(Consumer<HUDSDkEventCallback.OnRGInfoEventCallback> call) {
		new Handler(Looper.getMainLooper()).post(() -> {
			HUDSDkEventCallback.OnRGInfoEventCallback cb = mRGCallback;
			if (cb != null) {
				call.accept(cb);
			}
		});
	}

	private static void closeQuietly(Socket socket) {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
