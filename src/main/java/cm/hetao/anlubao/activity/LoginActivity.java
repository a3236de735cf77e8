/*
 * Login screen that checks the entered credentials with a UserAccountTask of type KEY_TYPE_AUTH.
 * onCreate reads the "type" extra and runs a version check only when a network is present.
 * findViewTitle binds the views, fills in the saved username, and keeps isSavePassWord in step
 * with the checkbox. clicked validates the input and calls login, whose listener uses mType to
 * pick the next step. Types -1 and 2 close the screen and open MainActivity; any other type sets
 * RESULT_OK and finishes, handing control back to the caller.
 */
package cm.hetao.anlubao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.lanravex.util.Tools;
import com.lanravex.util.VersionUpdate;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity
{
	private EditText mtxtusername = null;

	private EditText mtxtpassword = null;

	private CheckBox mcheckSavePassword = null;

	private TextView mtxtLogin = null;

	private TextView mtxtuserreg = null;

	private TextView mForgetPassword = null;

	/**
	 * 启动类型
	 */
	private int mType = -1;

	private boolean isnetwork = false;

	private int netStatus = 0;

	private String tag = "登录界面";

	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_login);
		setCaption("登录");
		setStyle(BaseActivity.STYLE_HOME);
		findViewTitle();
		mType = getIntent().getIntExtra("type", -1);
		if (mType == -1)
			setTopVisble(false);

		// 判断网络状态，有网时才检测更新
		netStatus = Tools.checkNet(this);
		// checkNet returns an int status; any positive value counts as connected.
		isnetwork = netStatus > 0;
		if (isnetwork)
		{
			// 检查版本更新
			new VersionUpdate(mContext).check();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode alone, so a result from any activity started here leads to the
		// same handling: RESULT_OK opens MainActivity, and anything else, including a cancel,
		// shows the failure caption and closes.
		switch (resultCode)
		{
		case Activity.RESULT_OK:
			openActivity(MainActivity.class);
			break;
		default:
			setCaption("验证密码失败");
			// Closes after 1300 ms without blocking, so the caption is drawn first.
			mtxtLogin.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish();
				}
			}, 1300);
			break;
		}
	}

	public void findViewTitle()
	{
		mtxtusername = (EditText) findViewById(R.id.txtusername);

		mtxtpassword = (EditText) findViewById(R.id.txtpassword);

		mcheckSavePassword = (CheckBox) findViewById(R.id.checkSavePassword);

		mtxtLogin = (TextView) findViewById(R.id.txtLogin);

		mtxtuserreg = (TextView) findViewById(R.id.txtuserreg);

		mForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);

		mtxtLogin.setOnClickListener(new clicked());

		mtxtuserreg.setOnClickListener(new clicked());

		mForgetPassword.setOnClickListener(new clicked());

		// A stored username both fills the field and checks the save box.
		if (!MyApplication.getUserName().equals(""))
		{
			mcheckSavePassword.setChecked(true);
			mtxtusername.setText(MyApplication.getUserName());
		}

		// The listener is attached after setChecked, so filling in the name does not call it;
		// isSavePassWord keeps its default of true until the user toggles the box.
		mcheckSavePassword.setOnCheckedChangeListener(listener);
	}

	public class clicked implements View.OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			// The three checks are separate; each view has its own clicked instance and matches
			// only its own id.
			if (view.getId() == mtxtLogin.getId())
			{
				String username = mtxtusername.getText().toString().trim();
				// Input is trimmed, so text made only of spaces counts as empty; the password is
				// trimmed too before it is sent.
				if (username.equals(""))
				{
					showToastText("用户名不能为空!");
					return;
				}
				String password = mtxtpassword.getText().toString().trim();
				if (password.equals(""))
				{
					showToastText("请输入密码!");
					return;
				}
				login(username, password, isSavePassWord);
			}
			if (view.getId() == mtxtuserreg.getId())
			{
				openActivity(UserRegActivity.class);
			}
			if (view.getId() == mForgetPassword.getId())
			{
				openActivity(ForgetPasswordActivity.class);
			}
		}
	}

	private void login(String username, String password, boolean isSavePassWord)
	{
		UserAccountTask task = new UserAccountTask(mContext, UserAccountTask.KEY_TYPE_AUTH);

		TaskParams param = new TaskParams();
		param.put("username", username);
		param.put("password", password);
		// The save flag goes to the task together with the credentials.
		param.put("savepassword", isSavePassWord);
		task.setListener(mLoginListener);
		task.execute(param);
	}

	/**
	 * 登录回调
	 */
	private TaskListener mLoginListener = new TaskAdapter()
	{

		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			UserAccountTask myTask = (UserAccountTask) task;
			if (result == TaskResult.OK)
			{
				showToastText("验证成功");
				/**
				 * 直接启动或类型为2时进入主界面，否则返回结果给调用方
				 */
				if (mType == -1 || mType == 2)
				{
					finish();
					openActivity(MainActivity.class);
				}
				else
				{
					// Returns to the activity that started this screen, which receives RESULT_OK.
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
			else
			{
				showToastText(myTask.getErrorMessage());
			}
			// Closes the indicator after both the success and the failure paths.
			mLoading.done();
		}

		@Override
		public void onPreExecute(GenericTask task)
		{
			mLoading.start("正在登录中...");
		}
	};

	/**
	 * As an instance field, it is set to true before onCreate runs, even though it is declared
	 * below the code that reads it.
	 */
	private boolean isSavePassWord = true;

	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Only the save-password checkbox updates the flag; events from any other button are
			// ignored.
			switch (buttonView.getId())
			{

			case R.id.checkSavePassword:
				isSavePassWord = isChecked;
				break;
			default:
				break;
			}
		}
	};
}
