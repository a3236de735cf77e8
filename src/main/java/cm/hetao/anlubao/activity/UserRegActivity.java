/*
 * Runs a phone-number sign-up screen with two buttons that share one click listener, which tells
 * them apart by view id. The code button checks the number and waits out a 60-second gap since the
 * last successful send, which is kept in MyApplication. It then starts the TimeCount countdown,
 * which locks the button, and runs a verification-code task. The register button checks every
 * field in turn and then runs a register task. Each task's listener shows a loading indicator, and
 * after a successful registration it opens the login screen.
 */
package cm.hetao.anlubao.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;

import com.lanravex.task.UserAccountTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;
import com.lanravex.util.Common;

import java.util.Date;

public class UserRegActivity extends BaseActivity {
	/**
	 * Created in onCreate and started on each accepted code request, so onCreate must run before
	 * any click.
	 */
	private TimeCount time;

	private EditText txtusername = null;
	private EditText txtpasswordone = null;
	private EditText txtpasswordtwo = null;
	private EditText txtYzm = null;
	private TextView btnYzm = null;
	private TextView txtuserreg = null;
	int paichusuoid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reg);

		setCaption("用户注册");
		setStyle(BaseActivity.STYLE_REG);
		findViewTitle();
		// 60000 ms total with a tick every 1000 ms, which matches the 60000 ms resend limit
		// checked in onClick.
		time = new TimeCount(60000, 1000);
	}

	public void findViewTitle() {
		txtusername = (EditText) findViewById(R.id.txtusername);
		txtpasswordone = (EditText) findViewById(R.id.txtpassword);
		txtpasswordtwo = (EditText) findViewById(R.id.txttwopassword);
		txtuserreg = (TextView) findViewById(R.id.txtReg);
		txtYzm = (EditText) findViewById(R.id.txtYzm);
		btnYzm = (TextView) findViewById(R.id.btnYzm);
		txtuserreg.setOnClickListener(new clicked());
		btnYzm.setOnClickListener(new clicked());
	}

	/**
	 * Both branches end with mLoading.done(), so the indicator started in onPreExecute is closed
	 * whether registration succeeds or fails.
	 */
	private TaskListener mRegisterListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			UserAccountTask myTask = (UserAccountTask) task;
			if (result == TaskResult.OK) {
				// 转入登录页面
				showToastText("帐号注册成功");
				openActivity(mContext, LoginActivity.class);
			} else {
				showToastText(myTask.getErrorMessage());
			}

			mLoading.done();
		}

		@Override
		public void onPreExecute(GenericTask task) {
			mLoading.start("正在注册用户...");
		}
	};

	private TaskListener mRegisterListener_YZM = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			UserAccountTask myTask = (UserAccountTask) task;
			// The timestamp is stored only on success, so a failed send does not reset the
			// 60-second window checked in onClick.
			if (result == TaskResult.OK) {
				// 记录发送时间，用于限制重复发送
				MyApplication.SendMoblieCodePreLimitTime = new Date();
				showToastText("验证码已经发送请注意查收");
			} else {
				showToastText(myTask.getErrorMessage());
			}

			mLoading.done();
		}

		@Override
		public void onPreExecute(GenericTask task) {
			mLoading.start("正在发送验证码...");
		}
	};

	/**
	 * Locks the code button while counting down and unlocks it with its original text and
	 * background when the time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔  
		}

		@Override
		public void onFinish() {// 计时完毕时触发  
			btnYzm.setText(" 请求验证码 ");
			btnYzm.setBackgroundResource(R.drawable.registration_verification_frame);
			btnYzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示  
			btnYzm.setClickable(false);
			btnYzm.setBackgroundResource(R.color.gray);
			// Integer division drops the fraction, so 59500 ms left shows as 59 seconds.
			btnYzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	public class clicked implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The number is checked for being empty, then for mobile format; either failure shows
			// a toast and stops before any timer or task starts.
			if (view.getId() == btnYzm.getId()) {
				
				String username = txtusername.getText().toString().trim(); 
				if (username.equals("")) {
					showToastText("帐号不能为空!");
					return;
				}
				if (!Common.isMobileNO(username)) {
					showToastText("手机不对!");
					return;
				}				
				
				if (MyApplication.SendMoblieCodePreLimitTime != null) {
					Date prtime = MyApplication.SendMoblieCodePreLimitTime;
					Date now = new Date();
					long mill = now.getTime() - prtime.getTime();
					if (mill < 60000) {
						// Truncated remaining wait: a send 45500 ms ago gives (60000 - 45500) /
						// 1000 = 14 seconds.
						long timenum = (60000 - mill) / 1000;
						showToastText("请在" + timenum + "秒后再次操作");
						return;
					}
				}
				if (!username.equals("") && username != null) {
					// The countdown starts before the send result is known, so the button is
					// locked even if the request later fails.
					time.start();
				}

				UserAccountTask task = new UserAccountTask(mContext,
						UserAccountTask.KEY_TYPE_GETVCODE);
				TaskParams param = new TaskParams();
				// The key is spelled "moblie" here and is passed to the task exactly as written.
				param.put("moblie", username);
				task.setListener(mRegisterListener_YZM);
				task.execute(param);
			}

			// Checks run in order: number not empty, mobile format, code not empty, both passwords
			// filled, length, then match. The first failure shows its own toast, and only input
			// that passes all of them starts the register task.
			if (view.getId() == txtuserreg.getId()) {
				String username = txtusername.getText().toString().trim();
				if (username.equals("")) {
					showToastText("帐号不能为空!");
				} else {

					if (!Common.isMobileNO(username)) {
						showToastText("手机不对!"); 
					} else {
						String stxtYzm = txtYzm.getText().toString().trim();
						if (stxtYzm.equals("")) {
							showToastText("验证码不能为空!");
						} else {
							String password = txtpasswordone.getText().toString().trim();
							String password1 = txtpasswordtwo.getText().toString().trim();
							if (password.equals("") || password1.equals("")) {
								showToastText("请设置密码!");
							} else {
								// Only the first entry's length is checked; a short second entry
								// is still rejected by the match check that follows.
								if(password.length() < 6){
									showToastText("密码不能少于六位!");
								} else if(!password.equals(password1)){
									showToastText("两次密码不一致!");
								}else{
									UserAccountTask task = new UserAccountTask(
											mContext,
											UserAccountTask.KEY_TYPE_REGISTER);
									TaskParams param = new TaskParams();

									param.put("username", username);
									param.put("password", password);
									param.put("vcode",stxtYzm);
									task.setListener(mRegisterListener);
									task.execute(param);
								}
							}
						}
					}
				}
			}
		}
	}
}
