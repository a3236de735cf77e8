/*
 * Holds the default Bluetooth adapter, fetched once at class load.
 */
package com.lanravex.bluetoothUtil;

import android.bluetooth.BluetoothAdapter;

public class BluetoothTools {
	/** 本机默认蓝牙适配器 */
	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
}
