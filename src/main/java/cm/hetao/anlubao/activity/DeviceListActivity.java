/*
 * Shows bonded Bluetooth devices and devices found by a BLE scan in one list, and returns the
 * tapped entry to the caller as the activity result. Each entry is the device name and address
 * joined by a newline, and appears once in the list. One shared callback serves every scan: the
 * scan button restarts it, and both a selection and onDestroy stop it.
 */
package cm.hetao.anlubao.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cm.hetao.anlubao.R;

/**
 * 蓝牙设备列表：列出已配对和扫描到的设备，点选后把地址返回给调用方
 */
public class DeviceListActivity extends BaseActivity {
	// 返回的字符串末尾17位是设备地址
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mDevicesAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		setCaption("选择设备");
		setStyle(STYLE_BACK);
		// Set first so that leaving with the back button reports a cancelled result with no
		// address.
		setResult(Activity.RESULT_CANCELED);

		mDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView devices = (ListView) findViewById(R.id.devices);
		devices.setAdapter(mDevicesAdapter);
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mBtAdapter.stopLeScan(mLeScanCallback);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, mDevicesAdapter.getItem(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();
			}
		});

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		scan();
	}

	private void scan() {
		// Each scan rebuilds the list from the bonded devices, then adds BLE results as they
		// arrive.
		mDevicesAdapter.clear();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			addDevice(device);
		}
		// Stopping first lets a second press restart the scan with the same callback instead of
		// starting it twice.
		mBtAdapter.stopLeScan(mLeScanCallback);
		mBtAdapter.startLeScan(mLeScanCallback);
	}

	private void addDevice(BluetoothDevice device) {
		String item = device.getName() + "\n" + device.getAddress();
		// The name-plus-address string is the identity, so a bonded device that the scan finds
		// again is not listed twice.
		if (mDevicesAdapter.getPosition(item) < 0)
			mDevicesAdapter.add(item);
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Scan results are posted to the UI thread before they touch the adapter that feeds
			// the ListView.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addDevice(device);
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		mBtAdapter.stopLeScan(mLeScanCallback);
		super.onDestroy();
	}
}
