package cm.hetao.anlubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import cm.hetao.anlubao.activity.AboutActivity;
import cm.hetao.anlubao.activity.BaseActivity;
import cm.hetao.anlubao.activity.InstructionsActivity;
import cm.hetao.anlubao.activity.LoginActivity;
import cm.hetao.anlubao.activity.MainActivity;
import cm.hetao.anlubao.activity.MineActivity;
import cm.hetao.anlubao.activity.SetActivity;
import cm.hetao.anlubao.activity.ShowPicZoomActivity;
import cm.hetao.anlubao.activity.VersionUpdateActivity;

import com.baidu.navi.event.vistor.NaviHudService;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import stubs.HudDevice;
import stubs.NaviApp;

/** Navigation to the HUD, the app version check, the picture viewer and the plain screens. */
public class NaviVersionTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void bluetoothOn() {
		bluetoothLeOn();
		MyApplication.HUD_CONNTENTED = false;
	}

	private void installNavigationApp() {
		PackageInfo navi = new PackageInfo();
		navi.packageName = "com.baidu.navi";
		navi.applicationInfo = new ApplicationInfo();
		navi.applicationInfo.packageName = navi.packageName;
		shadowOf(app.getPackageManager()).installPackage(navi);
		ComponentName home = new ComponentName(navi.packageName, "com.baidu.navi.NaviActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, launcher);
	}

	private Intent startedService(Class<?> service) {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (service.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	@Test
	public void navigationTurnsReachTheHud() throws Exception {
		MainActivity main = open(MainActivity.class);
		HudDevice hud = HudDataTest.connectHud(1);
		click(main, R.id.Navigation);
		assertEquals("百度地图和导航软件都没安装", ShadowToast.getTextOfLatestToast());
		assertNull(startedService(NaviHudService.class));

		installNavigationApp();
		click(main, R.id.Navigation);
		assertEquals("com.baidu.navi", nextActivity(main).getComponent().getPackageName());
		ServiceController<NaviHudService> service = Robolectric
				.buildService(NaviHudService.class, startedService(NaviHudService.class)).create().startCommand(0, 1);
		TimerTask reconnect = (TimerTask) field(service.get(), "mReConncentTimerTask");
		TimerTask weather = (TimerTask) field(service.get(), "mGetWeatherTimerTask");
		service.startCommand(0, 2); // started again: its tasks replace the first start's
		assertFalse(reconnect.cancel());
		assertFalse(weather.cancel());
		NaviApp navi = NaviApp.start();
		try {
			assertTrue(navi.awaitClient(10000));
			waitFor(() -> MyApplication.HUD_CONNTENTED);
			navi.maneuver("turn_right", 300, "中原路");
			navi.maneuver("turn_nowhere", 100, "建设路");
			navi.naviEnd();
			waitFor(() -> hud.received.size() == 2);
			assertEquals(Arrays.asList("{\"class\":\"navi\",\"dir\":3,\"dist\":300,\"name\":\"中原路\"}",
					"{\"class\":\"navi\",\"dir\":99,\"dist\":0,\"name\":\"导航结束\"}"), hud.received);
		} finally {
			navi.close();
			service.destroy();
		}
		for (String name : new String[] { "timer", "timerweather" }) {
			try {
				((Timer) field(service.get(), name)).schedule(new TimerTask() {
					@Override
					public void run() {
					}
				}, 0);
				fail(name + " still runs after onDestroy");
			} catch (IllegalStateException stopped) {
			}
		}
	}

	private static Object field(NaviHudService service, String name) throws Exception {
		Field field = NaviHudService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(service);
	}

	@Test
	public void navigationNeedsAConnectedHud() {
		installNavigationApp();
		MainActivity main = open(MainActivity.class);
		click(main, R.id.Navigation);
		assertEquals("尚未连接蓝牙设备，不能进行后续操作！", ShadowToast.getTextOfLatestToast());
		assertNull(nextActivity(main));
		assertNull(startedService(NaviHudService.class));
	}

	private static AlertDialog appVersionDialog() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("安路宝 1.1", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1. 修复蓝牙断开后无法重连的问题"));
		return dialog;
	}

	@Test
	public void newerAppIsOfferedDownloadedAndCheckedBeforeInstalling() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		appVersionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = nextActivity(login);
		assertEquals(VersionUpdateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("autoupdate", false));
		assertEquals(2, next.getIntExtra("updateType", 0));
		assertEquals(2, next.getIntExtra("version", 0));
		assertEquals("media/anlubao_v2.apk", next.getStringExtra("filename"));

		VersionUpdateActivity screen = open(VersionUpdateActivity.class, next);
		waitForToast("安装包校验失败，请重新下载!");
		File apk = new File(Environment.getExternalStorageDirectory(), "anlubao.apk");
		assertTrue(Arrays.equals(served("anlubao_v2.apk"), Files.readAllBytes(apk.toPath())));
		assertNull(nextActivity(screen)); // no installer
	}

	@Test
	public void updateScreenChecksTheAppVersion() throws Exception {
		VersionUpdateActivity screen = open(VersionUpdateActivity.class);
		click(screen, R.id.btnversion_btnupdate);
		assertNotNull(appVersionDialog());
	}

	private static byte[] picture() throws Exception {
		return Files.readAllBytes(new File("src/main/res/drawable/img_logo.png").toPath());
	}

	@Test
	public void pictureFromAFileShowsAndATapCloses() throws Exception {
		File png = File.createTempFile("pic", ".png");
		Files.write(png.toPath(), picture());
		ShowPicZoomActivity screen = open(ShowPicZoomActivity.class, new Intent().putExtra("imageUrl", png.getPath()));
		ImageView image = screen.findViewById(R.id.imageView);
		assertNotNull(image.getDrawable());
		assertTrue(image.performClick());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pictureFromTheImageHost() throws Exception {
		byte[] png = picture();
		MyApplication.IMAGE_HOST = host(ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/upload/car.png");
			ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			if (found)
				ex.getResponseBody().write(png);
			ex.close();
		});
		Intent missing = new Intent().putExtra("imageUrl", "upload/gone.png").putExtra("frompic", 2);
		ShowPicZoomActivity none = open(ShowPicZoomActivity.class, missing);
		waitForToast("读取远程图片错误!");
		assertNull(((ImageView) none.findViewById(R.id.imageView)).getDrawable());

		Intent found = new Intent().putExtra("imageUrl", "upload/car.png").putExtra("frompic", 2);
		ImageView image = open(ShowPicZoomActivity.class, found).findViewById(R.id.imageView);
		waitFor(() -> image.getDrawable() != null);
	}

	private static boolean back(BaseActivity screen) {
		return screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backOnTheMainScreenAsksTwiceWithinTwoSeconds() throws Exception {
		MainActivity main = open(MainActivity.class);
		String again = main.getString(R.string.app_exit);
		back(main);
		assertEquals(again, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Field pending = BaseActivity.class.getDeclaredField("mIsExit");
		pending.setAccessible(true);
		assertFalse("a second Back now would exit the process", pending.getBoolean(main));
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(again, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	private static void swipeRight(BaseActivity screen) {
		long t = SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 250, 300, 0));
	}

	@Test
	public void rightSwipeGoesBackExceptOnTheMainScreen() {
		MineActivity mine = mine();
		SetActivity set = follow(mine, mine.findViewById(R.id.rlSet), SetActivity.class);
		swipeRight(set);
		assertTrue(set.isFinishing());
		MainActivity main = open(MainActivity.class);
		swipeRight(main);
		assertFalse(main.isFinishing());
	}

	@Test
	public void aboutPageLoadsTheBundledPage() throws Exception {
		AboutActivity about = open(AboutActivity.class);
		WebView page = about.findViewById(R.id.webview);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		about.getAssets().open("about.html").close();
	}

	/** Robolectric's own TabHost shadows keep tabs in a list and make no tab views; these run the real TabHost. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void instructionTabsColourTheCurrentTab() {
		MineActivity mine = mine();
		InstructionsActivity screen = follow(mine, mine.findViewById(R.id.rlInstructions), InstructionsActivity.class);
		TabHost tabs = screen.findViewById(R.id.tabhost);
		int header = screen.getColor(R.color.bg_header);
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals("功能说明", title(tabs, 0));
		assertEquals("产品介绍", title(tabs, 1));
		assertEquals(header, background(tabs, 0));
		tabs.setCurrentTab(1);
		assertEquals(header, background(tabs, 1));
		assertEquals(screen.getColor(R.color.white), background(tabs, 0));
	}

	private static String title(TabHost tabs, int i) {
		return ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
	}

	private static int background(TabHost tabs, int i) {
		return ((ColorDrawable) tabs.getTabWidget().getChildTabViewAt(i).getBackground()).getColor();
	}

	@Test
	public void brightnessSliderSetsTheScreenBrightness() {
		MineActivity mine = mine();
		SetActivity set = follow(mine, mine.findViewById(R.id.rlSet), SetActivity.class);
		((SeekBar) set.findViewById(R.id.sbLight)).setProgress(255);
		assertEquals(1.0f, set.getWindow().getAttributes().screenBrightness, 0.0001f);
		assertTrue(((TextView) set.findViewById(R.id.txtLightNum)).getText().toString().endsWith("255"));
	}
}
