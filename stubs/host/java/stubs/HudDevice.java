// Stand-in for the HUD device (a BLE peripheral offering characteristic ffe1), played over Robolectric's Bluetooth shadows.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HudDevice {
	private static final Charset GBK = Charset.forName("GBK");
	public final String address;
	public final String number;
	public int version;
	/** Whole command lines the app sent, in order. */
	public final List<String> received = new ArrayList<String>();
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic characteristic;
	private int firmwareVersion;

	/** Makes the HUD reachable at address; it turns up in LE scans once advertise() runs. */
	public HudDevice(String address, String number, int version) {
		this.address = address;
		this.number = number;
		this.version = version;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName("HUD-" + number);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Answers every LE scan the app runs. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			scan.onLeScan(device, -50, new byte[0]);
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(characteristic);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(characteristic);
		app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				app.onConnectionStateChange(g, status, state);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
				main.post(() -> send(reply()));
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				slice(c.getValue());
			}
		});
		main.post(() -> shadowOf(gatt).notifyConnection(address));
	}

	/** The HUD switches off or goes out of range. */
	public void drop() {
		shadowOf(gatt).notifyDisconnection(address);
	}

	/** Sends one line to the app as notifications of at most 20 bytes. */
	public void send(String line) {
		byte[] bytes = (line + "\n").getBytes(GBK);
		for (int i = 0; i < bytes.length; i += 20) {
			characteristic.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
			app.onCharacteristicChanged(gatt, characteristic);
		}
	}

	private void slice(byte[] bytes) {
		for (byte b : bytes) {
			if (b != '\n') {
				pending.write(b);
				continue;
			}
			final String line = new String(pending.toByteArray(), GBK);
			pending.reset();
			received.add(line);
			main.post(() -> answer(line));
		}
	}

	private JSONObject reply() {
		try {
			return new JSONObject().put("number", number).put("v", version);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void send(JSONObject reply) {
		send(reply.toString());
	}

	/**
	 * Firmware lines: errno 2 when the version is not above the HUD's, 1 when chk is not the sum of
	 * the data's characters mod 256, 3 for the closing line (empty data, the HUD takes the new
	 * version), else 0. A weather command is acknowledged with "error":"weather".
	 */
	private void answer(String line) {
		try {
			JSONObject cmd = new JSONObject(line);
			JSONObject reply = reply();
			String kind = cmd.getString("class");
			if ("weather".equals(kind)) {
				reply.put("error", "weather");
			} else if ("code".equals(kind)) {
				String data = cmd.getString("data");
				int sum = 0;
				for (char c : data.toCharArray())
					sum += c;
				if (cmd.getInt("v") <= version) {
					reply.put("errno", 2);
				} else if (sum % 256 != cmd.getInt("chk")) {
					reply.put("errno", 1);
				} else if (data.isEmpty()) {
					version = cmd.getInt("v");
					reply.put("v", version).put("errno", 3);
				} else {
					reply.put("errno", 0);
				}
			} else {
				return;
			}
			send(reply);
		} catch (JSONException e) {
			received.add("unreadable: " + line);
		}
	}
}
