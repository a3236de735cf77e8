/*
 * Checks the feedback screen for a signed-in user: the unread-reply badge and count, form
 * validation, submission, and the list tab showing the new entry next to the answered one. It also
 * checks that a signed-out user is sent to sign in.
 */
package cm.hetao.anlubao;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import cm.hetao.anlubao.activity.FeedBackActivity;
import cm.hetao.anlubao.activity.LoginActivity;
import cm.hetao.anlubao.api.Feedback;
import cm.hetao.anlubao.entity.FeedbackInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestBase {

	@Test
	public void submitListAndUnreadReplyBadge() throws Exception {
		signIn();
		FeedBackActivity screen = open(FeedBackActivity.class);
		View badge = screen.findViewById(R.id.btnFeedBackImgs);
		// The unread count loads in the background, so the test waits for the badge before reading
		// FEEDBACK_COUNT.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(1, MyApplication.FEEDBACK_COUNT);

		click(screen, R.id.txtSubmit);
		assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
		((RadioButton) screen.findViewById(R.id.rbBug)).setChecked(true);
		type(screen, R.id.etContent, "连接后偶尔收不到天气");
		click(screen, R.id.txtSubmit);
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.feedback_success));

		((TabHost) screen.findViewById(R.id.tabhost)).setCurrentTab(1);
		ListView list = (ListView) screen.findViewById(R.id.lvallbroke);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Viewing the list resets the unread count locally and, as getBackCount confirms, on the
		// server too.
		assertEquals(0, MyApplication.FEEDBACK_COUNT);
		FeedbackInfo mine = (FeedbackInfo) list.getAdapter().getItem(0);
		FeedbackInfo answered = (FeedbackInfo) list.getAdapter().getItem(1);
		assertEquals("连接后偶尔收不到天气", mine.getcontent());
		// The bug radio button is sent as type 3, and the new entry has no reply yet.
		assertEquals(3, mine.gettypes());
		assertEquals("", mine.getreply_content());
		assertEquals("感谢您的建议，新版固件已支持夜间亮度调节。", answered.getreply_content());
		assertEquals(0, new Feedback().getBackCount());
	}

	@Test
	public void feedbackNeedsSignIn() {
		FeedBackActivity screen = open(FeedBackActivity.class);
		assertEquals("您尚未登录，请登录后再进行相关操作", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextActivity(screen).getComponent().getClassName());
	}
}
