/*
 * Classic Bluetooth serial counterpart of the BLE service. It connects an RFCOMM socket to the
 * chosen device, writes outgoing text as GBK bytes and broadcasts each received line. It sends the
 * same connected, disconnected and data actions and sets the same
 * MyApplication.BLUETOOTH_CONNTENTED flag, so listeners need not know which link is in use. The
 * socket is shared between the receiver on the main thread and one reader thread per connection.
 */
package com.lanravex.bluetoothUtil;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import cm.hetao.anlubao.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * 传统蓝牙(串口)连接服务，BLUETOOTHISBLE 为 false 时使用
 */
public class BluetoothClientService extends Service {
	/**
	 * The well-known Serial Port Profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket mSocket = null;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SELECTED_DEVICE");
		filter.addAction("ACTION_DATA_TO_SERVICE");
		filter.addAction("ACTION_DISCONNENT_DEVICE");
		filter.addAction("cm.hetao.anlubao.le.ACTION_CLOSE_APP");
		registerReceiver(mReceiver, filter, "cm.hetao.anlubao.permission.BROADCAST", null);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_SELECTED_DEVICE".equals(action)) {
				// Any previous socket is closed before the new connection starts.
				close();
				connect((BluetoothDevice) intent.getParcelableExtra("DEVICE"));
			} else if ("ACTION_DATA_TO_SERVICE".equals(action)) {
				try {
					mSocket.getOutputStream().write(intent.getStringExtra("DATA").getBytes("GBK"));
				} catch (Exception e) {
					Log.e("BluetoothClientService", "发送失败 " + e);
				}
			} else if ("ACTION_DISCONNENT_DEVICE".equals(action)) {
				close();
			} else {
				// Only the close-app action remains, so this branch stops the service.
				stopSelf();
			}
		}
	};

	/** 连接后在读线程里把设备返回的数据按行广播 */
	private void connect(final BluetoothDevice device) {
		// Connecting and reading both block, so both run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					// The socket is published only after connect succeeds.
					mSocket = socket;
					MyApplication.BLUETOOTH_CONNTENTED = true;
					sendBroadcast(new Intent("cm.hetao.anlubao.le.ACTION_GATT_CONNECTED"));
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
					String line;
					while ((line = reader.readLine()) != null) {
						Intent intent = new Intent("cm.hetao.anlubao.le.ACTION_DATA_AVAILABLE");
						intent.putExtra("cm.hetao.anlubao.le.EXTRA_DATA", line.trim());
						sendBroadcast(intent);
					}
				} catch (IOException e) {
					Log.e("BluetoothClientService", "连接断开 " + e);
				}
				// Closes only if this thread's socket is still current. After a newer selection,
				// the old reader ends without closing the replacement.
				if (socket == mSocket) {
					close();
				}
			}
		}).start();
	}

	private void close() {
		// Returns early when there is no socket, so the disconnected broadcast goes out at most
		// once per connection.
		if (mSocket == null)
			return;
		try {
			mSocket.close();
		} catch (IOException e) {
		}
		mSocket = null;
		MyApplication.BLUETOOTH_CONNTENTED = false;
		sendBroadcast(new Intent("cm.hetao.anlubao.le.ACTION_GATT_DISCONNECTED"));
	}
}
