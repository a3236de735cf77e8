/*
 * Lets the user submit a new email address and mobile number through a UserAccountTask of the
 * modify-info kind. onCreate reads the "moditype" int and the serialized "info" UserInfo from the
 * intent, and shows a toast and backs out if either is missing. The clicked listener checks both
 * fields in order and, only when both pass, builds TaskParams and runs the task. mModiInfoListener
 * starts the loading indicator before the task runs. Afterwards it shows a success dialog that
 * closes the screen, sends the user to LoginActivity on a "timeout" error, or shows the error
 * message as a toast.
 */
package cm.hetao.anlubao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;
import cm.hetao.anlubao.entity.UserInfo;

import com.lanravex.task.UserAccountTask;
import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskAdapter;
import com.lanravex.task.framework.TaskListener;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;
import com.lanravex.util.Common;

public class InfoModiActivity extends BaseActivity
{
	private EditText txtnewcontent = null;

	private EditText txtnewcontent2 = null;

	private TextView txtok = null;

	/**
	 * Stays -1 when the intent has no "moditype" extra; it is only read by that check, and the
	 * task's type comes from MODITYPE.
	 */
	private int mmodiType = -1;

	private int MODITYPE = UserAccountTask.KEY_TYPE_MODIINFO;

	private String Title = "修改邮箱";

	/**
	 * Set from the trimmed input on each click and sent to the task under the "email" key.
	 */
	String email = "";

	/**
	 * Set from the second input and sent under the key spelled "moblie".
	 */
	String moblie = "";

	private UserInfo mUserinfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_info_modi);
		setStyle(BaseActivity.STYLE_BACK);
		findViews();
		mmodiType = getIntent().getIntExtra("moditype", -1);
		// Null when the intent carries no "info" extra.
		mUserinfo = (UserInfo) getIntent().getSerializableExtra("info");
		// Both extras are needed; either one missing ends the screen with a toast.
		if (mmodiType == -1 || mUserinfo == null)
		{
			showToastText("参数错误，无法修改");
			onBack();
		}
		Title = "修改信息";
		setCaption(Title);
	}

	private void findViews()
	{
		txtnewcontent = (EditText) findViewById(R.id.newcontent);
		txtnewcontent2 = (EditText) findViewById(R.id.newcontent2);
		txtok = (TextView) findViewById(R.id.txtReg);
		txtok.setOnClickListener(new clicked());
	}

	public class clicked implements View.OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			if (view.getId() == txtok.getId())
			{
				// 邮箱
				email = txtnewcontent.getText().toString().trim();
				// Email is checked before mobile, and the first failing check shows a toast and
				// stops, so an empty email is reported without the mobile field being read.
				if (email.equals(""))
				{
					showToastText("新内容不能为空!");
				}
				else
				{
					if (!Common.isEmail(email))
					{
						showToastText("邮箱格式不对!");
					}
					else
					{
						// 手机
						moblie = txtnewcontent2.getText().toString().trim();
						if (moblie.equals(""))
						{
							showToastText("新内容不能为空!");
						}
						else
						{
							if (!Common.isMobileNO(moblie))
							{
								showToastText("手机号格式不对!");
							}
							else
							{
								// A new task is built on each valid click, and it carries the
								// latest field values.
								UserAccountTask task = new UserAccountTask(mContext, MODITYPE);
								TaskParams param = new TaskParams();
								param.put("email", email);
								param.put("moblie", moblie);
								task.setListener(mModiInfoListener);
								task.execute(param);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 修改信息回调
	 */
	private TaskListener mModiInfoListener = new TaskAdapter()
	{

		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			// The cast holds because this listener is only attached to UserAccountTask instances
			// in this class.
			UserAccountTask myTask = (UserAccountTask) task;
			if (result == TaskResult.OK)
			{
				// 显示对话框
				new AlertDialog.Builder(mContext).setTitle("提醒").setMessage("修改成功.")
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						}).show();
			}
			else
			{
				// A "timeout" error is taken as an expired session; given type 1, LoginActivity
				// sets RESULT_OK and finishes on success instead of opening MainActivity.
				if (myTask.getErrorMessage().equals("timeout"))
				{
					showToastText("您的访问权限已经过期，请重新登录");
					Intent intent = new Intent();
					intent.putExtra("type", 1);
					openActivity(intent, LoginActivity.class);
				}
				else
				{
					showToastText(myTask.getErrorMessage());
				}
			}
			// Runs after both branches, so the indicator started in onPreExecute is closed on
			// success and on failure.
			mLoading.done();
		}

		@Override
		public void onPreExecute(GenericTask task)
		{
			mLoading.start("正在处理中...");
		}
	};

}
