package cm.hetao.anlubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cm.hetao.anlubao.activity.MainActivity;
import cm.hetao.anlubao.activity.MineActivity;
import cm.hetao.anlubao.api.UserAccount;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

/** Starts the stand-in server for each test and resets the app's shared state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String MOBILE = "13800000000";
	protected static final String PASSWORD = "123456";
	protected ApiServer server;
	private final List<HttpServer> hosts = new ArrayList<HttpServer>();

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		MyApplication.SERVICE_HOST = server.url();
		MyApplication.IMAGE_HOST = server.url();
		MyApplication.BLUETOOTH_CONNTENTED = false;
		MyApplication.BLUETOOTH_ADDRESS = "";
		MyApplication.gattCharacteristic = null;
		MyApplication.LocalWeather = null;
		MyApplication.WEATHERISSENDED = 0;
		MyApplication.UPDATE_STATE = false;
		MyApplication.SendMoblieCodePreLimitTime = null;
		MyApplication.FEEDBACK_COUNT = 0;
	}

	@After
	public void stopServer() {
		server.stop();
		for (HttpServer host : hosts)
			host.stop(0);
	}

	/** Another host on 127.0.0.1 whose handler answers every request; its address ends in "/". */
	protected String host(HttpHandler handler) throws IOException {
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", handler);
		host.start();
		hosts.add(host);
		return "http://127.0.0.1:" + host.getAddress().getPort() + "/";
	}

	/** A host that answers every request with this JSON. */
	protected String replying(String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		return host(ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	/** A file the stand-in server serves under media/. */
	protected static byte[] served(String name) throws IOException {
		try (InputStream in = AppTestBase.class.getResourceAsStream("/stubs/media/" + name)) {
			return in.readAllBytes();
		}
	}

	/** Signs the seeded user in the way LoginActivity's task does, and keeps it. */
	protected void signIn() throws Exception {
		UserAccount api = new UserAccount();
		api.syncDetail(api.auth(MOBILE, PASSWORD, true));
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
	}

	/** Taps the view and starts the screen it opens, as the phone does. */
	protected <T extends Activity> T follow(Activity from, View view, Class<T> screen) {
		assertTrue(view.performClick());
		Intent next = nextActivity(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	/** The phone has Bluetooth LE, switched on. */
	protected static void bluetoothLeOn() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Opens the main screen on a phone with Bluetooth LE and taps 我的 in its title bar. */
	protected MineActivity mine() {
		bluetoothLeOn();
		MainActivity main = open(MainActivity.class);
		return follow(main, shown(main, "我的"), MineActivity.class);
	}

	/** Runs the main looper until the condition holds (tasks finish on real threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** The view on screen that shows this text, or null. */
	protected static View shown(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view.isShown())
				return view;
		return null;
	}

	protected static Intent nextActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
