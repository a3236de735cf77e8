/*
 * Drives the sign-in, registration, password reset, password change, profile and logout screens
 * against the ApiServer that AppTestBase starts. Each test types into fields, taps buttons and
 * waits on toasts and dialogs. It then checks the user and token stored in MyApplication and the
 * next started activity. Several tests confirm a server-side change with a fresh UserAccount call,
 * such as signing in with the new password. Tests that need a signed-in user call signIn first,
 * and mine() reaches the account page through the main screen.
 */
package cm.hetao.anlubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cm.hetao.anlubao.activity.ChangePasswordActivity;
import cm.hetao.anlubao.activity.ForgetPasswordActivity;
import cm.hetao.anlubao.activity.InfoModiActivity;
import cm.hetao.anlubao.activity.LoginActivity;
import cm.hetao.anlubao.activity.MainActivity;
import cm.hetao.anlubao.activity.MineActivity;
import cm.hetao.anlubao.activity.MyInfoActivity;
import cm.hetao.anlubao.activity.UserRegActivity;
import cm.hetao.anlubao.api.UserAccount;
import cm.hetao.anlubao.entity.UserInfo;

import com.lanravex.exception.ServerException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/**
	 * Gives the latest dialog's message, or an empty string when no dialog has been shown yet, so
	 * waits can poll it at any time.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return dialog == null ? "" : org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void signInKeepsTheUserAndOpensTheMainScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		assertTrue(((CheckBox) login.findViewById(R.id.checkSavePassword)).isChecked());
		type(login, R.id.txtusername, MOBILE);
		type(login, R.id.txtpassword, PASSWORD);
		click(login, R.id.txtLogin);
		// The progress text is on screen while the sign-in request runs, and it is gone once the
		// success toast appears.
		assertNotNull(shown(login, "正在登录中..."));
		waitForToast("验证成功");
		assertNull(shown(login, "正在登录中..."));
		assertEquals(MOBILE, MyApplication.getUserName());
		assertTrue(MyApplication.getCurrentUserId() > 0);
		assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Opening the login screen again shows the username was kept, with save-password still
		// checked.
		LoginActivity again = open(LoginActivity.class);
		assertEquals(MOBILE, ((TextView) again.findViewById(R.id.txtusername)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.checkSavePassword)).isChecked());
	}

	@Test
	public void refusedSignInShowsTheServersMessage() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.txtusername, MOBILE);
		click(login, R.id.txtLogin);
		// An empty password is refused at once, so the toast is read without waiting for the
		// looper.
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.txtpassword, "wrong1");
		click(login, R.id.txtLogin);
		waitForToast("用户名或密码错误");
		assertEquals("", MyApplication.getUserName());
	}

	@Test
	public void registerWithTheTextedCode() throws Exception {
		String mobile = "13912345678";
		UserRegActivity reg = open(UserRegActivity.class);
		type(reg, R.id.txtusername, mobile);
		click(reg, R.id.btnYzm);
		waitForToast("验证码已经发送请注意查收");
		// lastCode returns the code the server issued to this number, which the form must send
		// back.
		type(reg, R.id.txtYzm, server.lastCode(mobile));
		type(reg, R.id.txtpassword, "abcdef");
		type(reg, R.id.txttwopassword, "abcdef");
		click(reg, R.id.txtReg);
		waitForToast("帐号注册成功");
		assertEquals(LoginActivity.class.getName(), nextActivity(reg).getComponent().getClassName());
		// Signing in through UserAccount with the new password shows the server created the
		// account.
		assertTrue(new UserAccount().auth(mobile, "abcdef", true).getid() > 0);
	}

	/**
	 * Walks the form's checks in the order they fire, each shown at once as a toast: an empty
	 * account, a five-digit number on the code button, a missing code, a three-letter password,
	 * then a confirmation that differs from the password.
	 */
	@Test
	public void registrationFormChecksBeforeSending() throws Exception {
		UserRegActivity reg = open(UserRegActivity.class);
		click(reg, R.id.txtReg);
		assertEquals("帐号不能为空!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.txtusername, "12345");
		click(reg, R.id.btnYzm);
		assertEquals("手机不对!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.txtusername, "13912345678");
		click(reg, R.id.txtReg);
		assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.txtYzm, "000000");
		type(reg, R.id.txtpassword, "abc");
		type(reg, R.id.txttwopassword, "abc");
		click(reg, R.id.txtReg);
		assertEquals("密码不能少于六位!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.txttwopassword, "abcdefg");
		type(reg, R.id.txtpassword, "abcdef");
		click(reg, R.id.txtReg);
		assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.btnYzm);
		waitForToast("验证码已经发送请注意查收");
		// A second tap during the cooldown is refused with the seconds left, which the pattern
		// allows to be 50 to 59. The button itself shows a countdown ending in the seconds unit.
		click(reg, R.id.btnYzm);
		assertTrue(ShadowToast.getTextOfLatestToast().matches("请在5[0-9]秒后再次操作"));
		assertTrue(((TextView) reg.findViewById(R.id.btnYzm)).getText().toString().endsWith("秒"));
	}

	@Test
	public void resetPasswordWithTheTextedCode() throws Exception {
		ForgetPasswordActivity reset = open(ForgetPasswordActivity.class);
		type(reset, R.id.txtusername, MOBILE);
		click(reset, R.id.btnYzm);
		waitForToast("验证码已经发送请注意查收");
		type(reset, R.id.txtYzm, server.lastCode(MOBILE));
		type(reset, R.id.txtpassword, "654321");
		type(reset, R.id.txttwopassword, "654321");
		click(reset, R.id.txtReg);
		// Success is reported in a dialog rather than a toast, so the test waits for any dialog to
		// appear.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals("密码重置成功 .", dialogMessage());
		assertTrue(new UserAccount().auth(MOBILE, "654321", true).getid() > 0);
	}

	@Test
	public void changePasswordKeepsTheNewToken() throws Exception {
		signIn();
		String oldToken = MyApplication.getToken();
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		// A wrong old password is refused immediately, without the looper running.
		type(change, R.id.txtoldpassword, "000000");
		click(change, R.id.txtReg);
		assertEquals("原密码不对!", ShadowToast.getTextOfLatestToast());
		type(change, R.id.txtoldpassword, PASSWORD);
		type(change, R.id.txtpassword, "112233");
		type(change, R.id.txttwopassword, "112233");
		click(change, R.id.txtReg);
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals("修改成功.", dialogMessage());
		// The change returns a new token that replaces the stored one, and the profile fetch with
		// that token still succeeds.
		assertNotEquals(oldToken, MyApplication.getToken());
		assertEquals("张三", new UserAccount().getUserinfo().getname());
	}

	/** 我的 → 账号: the profile loads from the server. */
	private MyInfoActivity profile() throws Exception {
		MineActivity mine = mine();
		MyInfoActivity info = follow(mine, mine.findViewById(R.id.rlAccount), MyInfoActivity.class);
		// The profile loads on a background task, so the test waits until the name field shows the
		// seeded name.
		waitFor(() -> "张三".equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
		return info;
	}

	@Test
	public void profileShowsTheServersDetailAndEditsEmailAndMobile() throws Exception {
		signIn();
		MyInfoActivity info = profile();
		assertEquals(MOBILE, ((TextView) info.findViewById(R.id.username)).getText().toString());
		assertEquals("郑州", ((TextView) info.findViewById(R.id.police_station_text)).getText().toString());
		// The 修改 link opens the edit screen. Its email and mobile fields are each checked before
		// any request: an address ending at @ and a seven-digit number are both refused.
		InfoModiActivity modi = follow(info, shown(info, "修改"), InfoModiActivity.class);
		type(modi, R.id.newcontent, "zhang@");
		click(modi, R.id.txtReg);
		assertEquals("邮箱格式不对!", ShadowToast.getTextOfLatestToast());
		type(modi, R.id.newcontent, "zhang@example.com");
		type(modi, R.id.newcontent2, "1380000");
		click(modi, R.id.txtReg);
		assertEquals("手机号格式不对!", ShadowToast.getTextOfLatestToast());
		type(modi, R.id.newcontent2, "13700000000");
		click(modi, R.id.txtReg);
		waitFor(() -> "修改成功.".equals(dialogMessage()));
	}

	@Test
	public void incompleteProfileIsAnError() throws Exception {
		signIn();
		MineActivity mine = mine();
		// Points the app at a host that returns only id and username. This happens after sign-in
		// and the account page have used the real server, so only the profile request gets the
		// short reply.
		MyApplication.SERVICE_HOST = replying("{\"id\":1,\"username\":\"" + MOBILE + "\"}");
		MyInfoActivity info = follow(mine, mine.findViewById(R.id.rlAccount), MyInfoActivity.class);
		waitForToast("接口数据错误");
		assertEquals("", ((TextView) info.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void expiredTokenSendsTheUserToSignIn() throws Exception {
		signIn();
		// Keeps the signed-in detail, token included, from before the password change.
		UserInfo stale = new UserAccount().getDetailFromLocal();
		MyInfoActivity info = profile();
		// changePassword issues a new token on the server, and syncDetail(stale) then puts the old
		// token back locally, so the next request must fail with "timeout".
		new UserAccount().changePassword(stale.getid(), PASSWORD, "778899");
		new UserAccount().syncDetail(stale);
		try {
			new UserAccount().getUserinfo();
			fail();
		} catch (ServerException e) {
			assertEquals("timeout", e.getMessage());
		}
		InfoModiActivity modi = follow(info, shown(info, "修改"), InfoModiActivity.class);
		type(modi, R.id.newcontent, "zhang@example.com");
		type(modi, R.id.newcontent2, "13700000000");
		click(modi, R.id.txtReg);
		waitForToast("您的访问权限已经过期，请重新登录");
		Intent next = nextActivity(modi);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The failed save sends the user to LoginActivity with type 1.
		assertEquals(1, next.getIntExtra("type", -1));
	}

	@Test
	public void accountPageAndLogout() throws Exception {
		MineActivity mine = mine();
		assertEquals(View.GONE, mine.findViewById(R.id.logout).getVisibility());
		LoginActivity login = follow(mine, mine.findViewById(R.id.btnLogin), LoginActivity.class);
		type(login, R.id.txtusername, MOBILE);
		type(login, R.id.txtpassword, PASSWORD);
		click(login, R.id.txtLogin);
		waitForToast("验证成功");

		// back on the page, signed in
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pausing and resuming the account page, as returning from the login screen does, must
		// refresh it to show the signed-in account.
		instrumentation.callActivityOnPause(mine);
		instrumentation.callActivityOnResume(mine);
		assertEquals(MOBILE, ((TextView) mine.findViewById(R.id.txtAccount)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.btnLogin).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.logout).getVisibility());
		click(mine, R.id.logout);
		// Logout clears the stored username at once and opens LoginActivity.
		assertEquals("", MyApplication.getUserName());
		assertEquals(LoginActivity.class.getName(), nextActivity(mine).getComponent().getClassName());
	}
}
