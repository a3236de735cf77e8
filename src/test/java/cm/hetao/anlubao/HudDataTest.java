/*
 * Exercises the BLE link to a HudDevice: weather looked up for the located city and sent to the
 * device, the JSON text each Commond method builds, and weather replies lacking a day. It also
 * runs firmware updates from VersionUpdateActivity through success, refusal of a version not
 * newer, a bad line, stray device lines, a dropped link and a blocked back key. Each test first
 * switches Bluetooth LE on, and connectHud waits for MyApplication to report the link. download
 * holds AsyncTasks on a paused executor, and runUntil steps the main looper one task at a time so
 * a test can act mid-update.
 */
package cm.hetao.anlubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import cm.hetao.anlubao.activity.MainActivity;
import cm.hetao.anlubao.activity.VersionUpdateActivity;
import cm.hetao.anlubao.api.WeatherBaidu;
import cm.hetao.anlubao.entity.WeatherBaiduInfo;
import cm.hetao.anlubao.service.BluetoothLeService;
import cm.hetao.anlubao.service.Commond;

import com.lanravex.exception.APIException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.HudDevice;

/** Weather and firmware sent to the HUD stand-in over the app's BLE link. */
public class HudDataTest extends AppTestBase {
	/**
	 * The weather line expected on the device, with temp 3, low -4 and high 8; Commond adds a
	 * trailing newline when it builds this line.
	 */
	static final String WEATHER = "{\"class\":\"weather\",\"temp_low\":-4,\"temp\":3,\"forecast\":\"晴\",\"temp_high\":8}";

	/** The app's own Geocoder gives this list for any place. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static so a test can set the list before the app geocodes; it starts empty.
		 */
		static List<Address> result = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return result;
		}
	}

	@Before
	public void bluetoothOn() {
		bluetoothLeOn();
	}

	/** Starts the BLE service and connects it to a new HUD, as a tap on a found device does. */
	static HudDevice connectHud(int version) throws InterruptedException {
		HudDevice hud = new HudDevice("00:11:22:33:44:55", "HUD0001", version);
		// The service must exist before the connect broadcast, and the address must be set before
		// that broadcast too, since the intent carries no extras.
		Robolectric.buildService(BluetoothLeService.class).create();
		MyApplication.BLUETOOTH_ADDRESS = hud.address;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cm.hetao.anlubao.le.ACTION_START_CONNECTED"));
		waitFor(() -> MyApplication.BLUETOOTH_CONNTENTED);
		return hud;
	}

	private static AlertDialog dialog(String title) {
		// Finds a shown AlertDialog by title, or returns null when none matches, so a wait can
		// poll for it.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void weatherButtonFetchesTheCitysWeatherForTheHud() throws Exception {
		MainActivity main = open(MainActivity.class);
		HudDevice hud = connectHud(1);
		Address city = new Address(Locale.CHINA);
		city.setLocality("郑州市");
		// Gives the app one address with a locality for any coordinates, so the weather lookup is
		// for that city, as getCityName confirms.
		CityGeocoder.result = Collections.singletonList(city);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.75);
		here.setLongitude(113.62);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		assertNull(MyApplication.LocalWeather);
		click(main, R.id.Instructions);
		// The test waits for WEATHERISSENDED to reach 2; after that, the device must hold exactly
		// one weather line.
		waitFor(() -> MyApplication.WEATHERISSENDED == 2);
		assertEquals(Arrays.asList(WEATHER), hud.received);
		assertEquals("郑州市", MyApplication.getCityName());

		click(main, R.id.Instructions);
		waitFor(() -> hud.received.size() == 2);
		assertEquals(Arrays.asList(WEATHER, WEATHER), hud.received);
	}

	@Test
	public void weatherAndCommandTexts() {
		WeatherBaiduInfo info = new WeatherBaiduInfo();
		// The high and low come from "8 ~ -4℃" and the current temperature from the number after
		// 实时. When that number is missing, or the date has no such part, temp becomes -99.
		info.setTemperature("8 ~ -4℃");
		info.setDate("周三 12月17日 (实时：3℃)");
		info.setWeather("晴");
		assertEquals(WEATHER + "\n", Commond.SendWeahterCommand(info));
		info.setDate("周三 12月17日 (实时：暂无)");
		assertEquals(WEATHER.replace("\"temp\":3", "\"temp\":-99") + "\n", Commond.SendWeahterCommand(info));
		info.setDate("周四");
		assertEquals(WEATHER.replace("\"temp\":3", "\"temp\":-99") + "\n", Commond.SendWeahterCommand(info));
		assertEquals("", Commond.SendWeahterCommand(null));

		// Each command is one JSON object ending in a newline, with its fields in the order shown.
		assertEquals("{\"class\":\"navi\",\"dir\":3,\"dist\":300,\"name\":\"中原路\"}\n", Commond.Navi(3, 300, "中原路"));
		assertEquals("{\"class\":\"call\",\"type\":1,\"who\":\"小姐姐\"}\n", Commond.TelComeIn(1, "小姐姐"));
		assertEquals("{\"class\":\"control\",\"todo\":3,\"what\":1}\n", Commond.LightOrSound(3, 1));
		assertEquals("{\"class\":\"light\",\"b_h\":22,\"b_m\":30,\"e_h\":6,\"e_m\":0}\n",
				Commond.SetNightTime(22, 30, 6, 0));
	}

	@Test
	public void weatherRepliesWithoutADayAreErrors() throws Exception {
		// An empty object, an empty weather array and a day without temperatures must each raise
		// APIException with the data-error message.
		for (String reply : new String[] { "{}", "{\"weather\":[]}", "{\"weather\":[{\"date\":\"周四\"}]}" }) {
			MyApplication.SERVICE_HOST = replying(reply);
			try {
				new WeatherBaidu().getCityWeather("郑州");
				fail(reply);
			} catch (APIException e) {
				assertEquals("接口数据错误", e.getMessage());
			}
		}
	}

	private static Intent firmwareIntent() {
		// Holds the extras for a firmware update to version 2 from media/anlubaoup.txt; the
		// firmware dialog's intent also carries updateType 1.
		return new Intent().putExtra("autoupdate", true).putExtra("updateType", 1).putExtra("version", 2)
				.putExtra("filename", "media/anlubaoup.txt");
	}

	/** Opens the update screen and lets its download finish; the update starts on the next idle. */
	private VersionUpdateActivity download(Intent intent) {
		PausedExecutorService tasks = new PausedExecutorService();
		// AsyncTasks started by the screen queue on this executor until runAll, so the download
		// completes before the test goes on.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		VersionUpdateActivity screen = open(VersionUpdateActivity.class, intent);
		tasks.runAll();
		return screen;
	}

	/** Runs main-looper tasks one at a time until the condition holds, so a test can step in mid-exchange. */
	private static void runUntil(BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Stops as soon as the condition holds or the looper has nothing left, then fails if the
		// condition still doesn't hold.
		while (!condition.getAsBoolean() && !looper.isIdle())
			looper.runOneTask();
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void firmwareUpdateSendsEveryLineUntilTheHudRestarts() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		HudDevice hud = connectHud(1);
		waitFor(() -> MyApplication.NOW_VER == 1);
		click(main.get(), R.id.Update);
		waitFor(() -> dialog("有新数据可以更新") != null);
		dialog("有新数据可以更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = nextActivity(main.get());
		assertEquals(VersionUpdateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("autoupdate", false));
		assertEquals(1, next.getIntExtra("updateType", 0));
		main.pause().stop(); // covered by the update screen, so only that screen answers the HUD

		VersionUpdateActivity screen = download(next);
		File file = new File(Environment.getExternalStorageDirectory(), "anlubaoup.txt");
		ProgressBar bar = screen.findViewById(R.id.mprogressbar1);
		// During the download the bar's maximum is the file's byte length; once sending starts,
		// the maximum becomes the line count, 6 here.
		runUntil(() -> bar.getMax() == file.length());
		List<String> lines = new ArrayList<String>(Files.readAllLines(file.toPath()));
		assertEquals(6, lines.size());

		// After three lines reach the device, the update is running and the bar shows 2 of 6, one
		// behind the lines sent; at the end it shows 5.
		runUntil(() -> hud.received.size() == 3);
		assertTrue(MyApplication.UPDATE_STATE);
		assertEquals(6, bar.getMax());
		assertEquals(2, bar.getProgress());
		waitForToast("固件更新成功，设备重启中。。。");
		assertFalse(MyApplication.UPDATE_STATE);
		assertEquals(5, bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(2, hud.version);
		assertEquals(2, MyApplication.NOW_VER);
		// The device must receive the six file lines in order, followed by the
		// Commond.LightOrSound(3, 1) line.
		lines.add("{\"class\":\"control\",\"todo\":3,\"what\":1}");
		assertEquals(lines, hud.received);
		assertTrue(file.exists());
	}

	@Test
	public void firmwareNotNewerThanTheHudsIsRefused() throws Exception {
		HudDevice hud = connectHud(2);
		byte[] firmware = served("anlubaoup.txt");
		MyApplication.SERVICE_HOST = host(ex -> { // sent in chunks, with no length
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(firmware);
			ex.close();
		});
		download(firmwareIntent());
		File file = new File(Environment.getExternalStorageDirectory(), "anlubaoup.txt");
		// Even without a length in the response, the saved file must match the served bytes
		// exactly.
		assertTrue(Arrays.equals(firmware, Files.readAllBytes(file.toPath())));
		waitForToast("固件更新版本太低");
		assertFalse(MyApplication.UPDATE_STATE);
		// Only one message reaches a device that is already at version 2, the version being
		// offered.
		assertEquals(1, hud.received.size());
	}

	@Test
	public void lineWithABadChecksumFailsTheUpdate() throws Exception {
		HudDevice hud = connectHud(1);
		download(firmwareIntent());
		runUntil(() -> hud.received.size() == 1);
		// Once the first line is out, the second queued command is swapped for one whose chk is 0.
		// The update must fail right after that line reaches the device, which keeps version 1.
		MyApplication.UPDATE_COMMANDS[1] = "{\"class\":\"code\",\"series\":1,\"v\":2,\"data\":\"1122\",\"chk\":0}";
		waitForToast("固件更新失败");
		assertFalse(MyApplication.UPDATE_STATE);
		assertEquals(2, hud.received.size());
		assertEquals(1, hud.version);
	}

	@Test
	public void unreadableOrUnnumberedHudLinesAreSkipped() throws Exception {
		HudDevice hud = connectHud(1);
		download(firmwareIntent());
		runUntil(() -> hud.received.size() == 1);
		// Lines from the device that aren't JSON, or that lack a series number, must be ignored
		// while the update still finishes.
		hud.send("#ERR");
		hud.send("{\"v\":1}");
		waitForToast("固件更新成功，设备重启中。。。");
		assertEquals("HUD0001", MyApplication.HUD_DEVCEID);
	}

	@Test
	public void hudDropEndsTheUpdate() throws Exception {
		HudDevice hud = connectHud(1);
		VersionUpdateActivity screen = download(firmwareIntent());
		runUntil(() -> hud.received.size() == 3);
		// Losing the link after three lines must stop the update without changing the device's
		// version.
		hud.drop();
		waitForToast("设备断开，更新终止");
		assertFalse(MyApplication.UPDATE_STATE);
		assertFalse(MyApplication.BLUETOOTH_CONNTENTED);
		assertEquals(View.GONE, screen.findViewById(R.id.mprogressbar1).getVisibility());
		assertEquals(1, hud.version);
	}

	@Test
	public void backIsRefusedDuringAnUpdate() {
		VersionUpdateActivity screen = open(VersionUpdateActivity.class);
		MyApplication.UPDATE_STATE = true;
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("设备升级中，不可退出或返回", ShadowToast.getTextOfLatestToast());
		// Clearing toasts shows the second refusal comes from the back button itself, not from the
		// earlier key press.
		ShadowToast.reset();
		click(screen, R.id.btnBack);
		assertEquals("设备升级中，不可退出或返回", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		MyApplication.UPDATE_STATE = false;
		click(screen, R.id.btnBack);
		assertTrue(screen.isFinishing());
	}
}
