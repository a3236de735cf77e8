package cm.hetao.anlubao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import cm.hetao.anlubao.activity.DeviceListActivity;
import cm.hetao.anlubao.activity.MachineSetActivity;
import cm.hetao.anlubao.activity.MainActivity;
import cm.hetao.anlubao.service.BluetoothLeService;
import cm.hetao.anlubao.service.Commond;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.HudDevice;

public class HudLinkTest extends AppTestBase {
	private static final String ADDR = "00:11:22:33:44:55";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Starts the link service and lets the app connect to a HUD at ADDR the way a chosen device does. */
	private HudDevice connect(String number, int version) throws Exception {
		HudDevice hud = new HudDevice(ADDR, number, version);
		Robolectric.setupService(BluetoothLeService.class);
		MyApplication.BLUETOOTH_ADDRESS = ADDR;
		app.sendBroadcast(new Intent("cm.hetao.anlubao.le.ACTION_START_CONNECTED"));
		waitFor(() -> MyApplication.BLUETOOTH_CONNTENTED);
		return hud;
	}

	private static int picture(Activity activity) {
		ImageView view = (ImageView) activity.findViewById(R.id.btnConnect);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Waits for the HUD's n-th received line and checks it is the expected JSON command. */
	private static void arrives(HudDevice hud, int n, String expected) throws Exception {
		waitFor(() -> hud.received.size() > n);
		JSONObject want = new JSONObject(expected), got = new JSONObject(hud.received.get(n));
		assertEquals(hud.received.get(n), want.length(), got.length());
		for (Iterator<String> keys = want.keys(); keys.hasNext();) {
			String key = keys.next();
			assertEquals(key, want.get(key).toString(), got.get(key).toString());
		}
	}

	@Test
	public void mainScreenStartsTheServiceAndReconnectsTheSavedHud() throws Exception {
		bluetoothLeOn();
		new HudDevice(ADDR, "HUD0001", 3);
		MyApplication.setBULETOOTH_MAC(ADDR);
		MainActivity main = open(MainActivity.class);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BluetoothLeService.class, started).create().startCommand(0, 1);
		waitFor(() -> MyApplication.BLUETOOTH_CONNTENTED);
		assertEquals(ADDR, MyApplication.BLUETOOTH_ADDRESS);
		waitFor(() -> picture(main) == R.drawable.anbox_head_link);
	}

	@Test
	public void mainScreenWithoutBleSaysSoAndCloses() {
		MainActivity main = open(MainActivity.class);
		assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pickConnectAndDisconnectAHud() throws Exception {
		bluetoothLeOn();
		HudDevice hud = new HudDevice(ADDR, "HUD0001", 3);
		MainActivity main = open(MainActivity.class);
		Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		assertEquals(R.drawable.anbox_head_link_default, picture(main));
		click(main, R.id.btnConnect);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
		hud.advertise();
		ListView devices = (ListView) list.findViewById(R.id.devices);
		assertEquals(1, devices.getAdapter().getCount());
		shadowOf(devices).performItemClick(0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertTrue(result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS).endsWith("\n" + ADDR));

		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, result);
		waitFor(() -> MyApplication.BLUETOOTH_CONNTENTED && picture(main) == R.drawable.anbox_head_link);
		assertEquals(ADDR, MyApplication.getBULETOOTH_MAC());

		assertTrue(main.findViewById(R.id.btnConnect).performLongClick());
		waitForToast("蓝牙连接中断");
		assertEquals(false, MyApplication.BLUETOOTH_CONNTENTED);
		assertEquals(R.drawable.anbox_head_link_default, picture(main));

		ShadowToast.reset();
		click(main, R.id.btnConnect);
		assertEquals("蓝牙重新连接中...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> MyApplication.BLUETOOTH_CONNTENTED && picture(main) == R.drawable.anbox_head_link);
		ShadowToast.reset();
		hud.drop();
		waitForToast("蓝牙连接中断");
		assertEquals(false, MyApplication.BLUETOOTH_CONNTENTED);
		assertEquals(R.drawable.anbox_head_link_default, picture(main));
	}

	@Test
	public void connectedHudIsRecordedAndReported() throws Exception {
		open(MachineSetActivity.class);
		connect("HUD0042", 7);
		waitFor(() -> "HUD0042".equals(MyApplication.HUD_DEVCEID));
		assertEquals(7, MyApplication.NOW_VER);
		assertEquals("HUD0042", MyApplication.getInstance().getConfig().getString("DEFAULT_HUD_DEVCEID", ""));
		assertEquals(7, MyApplication.getInstance().getConfig().getInt("DEFAULT_NOW_VER", 0));
		waitFor(() -> !server.visits().isEmpty());
		JSONObject visit = server.visits().get(0);
		assertEquals("HUD0042", visit.getString("number"));
		assertEquals(7, visit.getInt("v"));
	}

	@Test
	public void settingsReachTheHudWhole() throws Exception {
		MachineSetActivity set = open(MachineSetActivity.class);
		assertEquals("尚未连接蓝牙设备，不能进行后续操作！", ShadowToast.getTextOfLatestToast());
		click(set, R.id.button1);
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			assertNotEquals("cm.hetao.anlubao.le.ACTION_GATT_WRITE", sent.getAction());

		HudDevice hud = connect("HUD0001", 3);
		SeekBar light = (SeekBar) set.findViewById(R.id.seekBar1);
		long t = SystemClock.uptimeMillis();
		float x = light.getWidth() * 0.6f, y = light.getHeight() / 2f;
		light.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		light.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(light.getProgress() > 0);
		arrives(hud, 0, "{\"class\":\"control\",\"todo\":1,\"what\":" + light.getProgress() + "}");
		set.findViewById(R.id.toggleButton1).performClick();
		arrives(hud, 1, "{\"class\":\"control\",\"todo\":2,\"what\":1}");
		set.findViewById(R.id.toggleButton1).performClick();
		arrives(hud, 2, "{\"class\":\"control\",\"todo\":2,\"what\":2}");
		click(set, R.id.button1);
		arrives(hud, 3, "{\"class\":\"control\",\"todo\":3,\"what\":1}");
		assertEquals("设备复位中...", ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.toggleButton2).performClick();
		arrives(hud, 4, "{\"class\":\"control\",\"todo\":1,\"what\":99}");

		String[][] nights = { { "", "", "", "", "开始时间不能为空" }, { "22", "00", "", "", "结束时间不能为空" },
				{ "24", "00", "06", "00", "时只能在0-24数值范围内" }, { "22", "60", "06", "00", "分只能在0-60数值范围内" },
				{ "22", "00", "06", "00", "设置设备的夜间范围中..." } };
		for (String[] n : nights) {
			type(set, R.id.etStartHour, n[0]);
			type(set, R.id.etStartMintue, n[1]);
			type(set, R.id.etEndHour, n[2]);
			type(set, R.id.etEndMintue, n[3]);
			click(set, R.id.btnightok);
			assertEquals(n[4], ShadowToast.getTextOfLatestToast());
		}
		arrives(hud, 5, "{\"class\":\"light\",\"b_h\":22,\"b_m\":0,\"e_h\":6,\"e_m\":0}");
		assertEquals(6, hud.received.size());
	}

	@Test
	public void incomingCallShowsOnTheHud() throws Exception {
		HudDevice hud = connect("HUD0001", 3);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
		arrives(hud, 0, "{\"class\":\"call\",\"type\":2,\"who\":\"13912345678\"}");
	}

	@Test
	public void longCommandGoesOutIn20ByteSlicesAndArrivesWhole() throws Exception {
		HudDevice hud = connect("HUD0001", 3);
		String command = Commond.TelComeIn(1, "王小明妈妈");
		byte[] bytes = command.getBytes("GBK");
		assertEquals(45, bytes.length);
		Commond.SendDataToBlueBooth(app, command);
		waitFor(() -> !hud.received.isEmpty());
		assertEquals(command.substring(0, command.length() - 1), hud.received.get(0));
		assertArrayEquals(Arrays.copyOfRange(bytes, 40, 45), MyApplication.gattCharacteristic.getValue());
	}
}
