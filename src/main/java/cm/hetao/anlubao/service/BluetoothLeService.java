/*
 * Started service that keeps one BLE GATT connection to the address in
 * MyApplication.BLUETOOTH_ADDRESS, driven by four broadcast actions. After service discovery it
 * finds the characteristic named by Constants.DEV_UUID and enables notifications on it. It then
 * publishes the characteristic through MyApplication.gattCharacteristic, sets BLUETOOTH_CONNTENTED
 * and broadcasts a connected action. Notification bytes are gathered into lines, and each line is
 * broadcast as data; outgoing text goes to a lazily created BluetoothLeCommunThread. A disconnect
 * clears the shared fields and broadcasts a disconnected action.
 */
package cm.hetao.anlubao.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import cm.hetao.anlubao.Constants;
import cm.hetao.anlubao.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * BLE 连接服务：按广播连接、断开设备，写入指令，把设备返回的数据按行广播出去
 */
public class BluetoothLeService extends Service {
	private final static String TAG = "BluetoothLeService";
	/**
	 * The standard Client Characteristic Configuration descriptor, written to switch notifications
	 * on at the device.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothGatt mBluetoothGatt = null;
	private BluetoothLeCommunThread mCommunThread = null;
	// 设备返回的数据，收到换行为一条
	private ByteArrayOutputStream mLine = new ByteArrayOutputStream();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cm.hetao.anlubao.le.ACTION_START_CONNECTED");
		filter.addAction("cm.hetao.anlubao.le.ACTION_CLOSE_CONNECTED");
		filter.addAction("cm.hetao.anlubao.le.ACTION_GATT_WRITE");
		filter.addAction("cm.hetao.anlubao.le.ACTION_CLOSE_APP");
		// Only senders holding this permission can drive connect, disconnect, write and shutdown.
		registerReceiver(mReceiver, filter, "cm.hetao.anlubao.permission.BROADCAST", null);
	}

	/**
	 * MainActivity asks for a reconnect right after startService, before this service exists to
	 * hear it, so a saved address is connected here when the service starts.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check keeps a repeated startService from tearing down a live connection, since
		// connect closes any existing one.
		if (mBluetoothGatt == null && !"".equals(MyApplication.BLUETOOTH_ADDRESS))
			connect(MyApplication.BLUETOOTH_ADDRESS);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The receiver is removed first so that no action can reopen a connection while the
		// service closes.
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
			if ("cm.hetao.anlubao.le.ACTION_START_CONNECTED".equals(action)) {
				connect(MyApplication.BLUETOOTH_ADDRESS);
			} else if ("cm.hetao.anlubao.le.ACTION_CLOSE_CONNECTED".equals(action)) {
				// Disconnect keeps the GATT object. The disconnected callback then clears the
				// shared state, and the next connect closes the object.
				if (mBluetoothGatt != null)
					mBluetoothGatt.disconnect();
			} else if ("cm.hetao.anlubao.le.ACTION_GATT_WRITE".equals(action)) {
				// Writes need both a connection and a discovered characteristic; otherwise the
				// data is dropped. The sender thread is built for the current GATT and discarded
				// on close or disconnect.
				if (mBluetoothGatt != null && MyApplication.gattCharacteristic != null) {
					if (mCommunThread == null)
						mCommunThread = new BluetoothLeCommunThread(mBluetoothGatt);
					mCommunThread.SendCommandToMachine(intent.getStringExtra("BLUE_TOOTH_DATA"));
				}
			} else if ("cm.hetao.anlubao.le.ACTION_CLOSE_APP".equals(action)) {
				stopSelf();
			}
		}
	};

	private void connect(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// checkBluetoothAddress rejects an empty or malformed address, so a device that was never
		// chosen leads only to a warning.
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			Log.w(TAG, "无法连接 " + address);
			return;
		}
		close();
		// Passing false asks for a direct connection rather than waiting for the device to appear.
		mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
	}

	private void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mCommunThread = null;
	}

	private void broadcastUpdate(String action, String data) {
		Intent intent = new Intent(action);
		// Actions without a payload carry no extra.
		if (data != null)
			intent.putExtra("cm.hetao.anlubao.le.EXTRA_DATA", data);
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The connection is not announced yet; that waits until the characteristic is
				// found.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				MyApplication.BLUETOOTH_CONNTENTED = false;
				MyApplication.gattCharacteristic = null;
				mCommunThread = null;
				// Drops a half-received line so its bytes don't prefix the first line of the next
				// connection.
				mLine.reset();
				broadcastUpdate("cm.hetao.anlubao.le.ACTION_GATT_DISCONNECTED", null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			UUID uuid = UUID.fromString(Constants.DEV_UUID);
			// The first service that has the characteristic is used, and the method returns. If no
			// service has it, only a warning is logged and no connected broadcast is sent.
			for (BluetoothGattService service : gatt.getServices()) {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
				if (characteristic == null)
					continue;
				MyApplication.gattCharacteristic = characteristic;
				// Both steps are needed: enabling locally delivers notifications to this callback,
				// and writing the descriptor makes the device send them.
				gatt.setCharacteristicNotification(characteristic, true);
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
				MyApplication.BLUETOOTH_CONNTENTED = true;
				broadcastUpdate("cm.hetao.anlubao.le.ACTION_GATT_CONNECTED", null);
				return;
			}
			Log.w(TAG, "设备没有 " + Constants.DEV_UUID);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Bytes are buffered until a newline, then decoded as GBK and trimmed, which also
			// drops a trailing carriage return. For example, packets AB and C-newline-D give one
			// broadcast, ABC, and leave D buffered. Decoding only whole lines keeps a two-byte GBK
			// character intact when it is split across packets.
			for (byte b : characteristic.getValue()) {
				if (b != '\n') {
					mLine.write(b);
					continue;
				}
				try {
					broadcastUpdate("cm.hetao.anlubao.le.ACTION_DATA_AVAILABLE", mLine.toString("GBK").trim());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mLine.reset();
			}
		}
	};
}
