/*
 * Account menu screen: each row opens a further screen, and logout clears the user and then opens
 * the login screen. onResume switches between the logged-in and logged-out layouts based on
 * MyApplication.getUserName(), hiding either the login button or the logout row. All clicks,
 * including the login button's, go through one switch on view ids in OnItemClicked.
 */
package cm.hetao.anlubao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;

import com.lanravex.util.Tools;

public class MineActivity extends BaseActivity 
{
	
	private RelativeLayout mrlAccount = null;
	private RelativeLayout mChangePassword = null;
	private RelativeLayout mRelverupdate = null;
	private RelativeLayout mRelfeedback = null;
	private RelativeLayout mAbout = null;
	private RelativeLayout mRellogout = null;
	private RelativeLayout mInstructions = null;
	private RelativeLayout mSet = null;
	
	private TextView mtxtversion = null;
	private TextView mtxtAccount = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//利用MyApplication的集合，管理Activity关闭
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_mine);
		setCaption("我的");
		setStyle(STYLE_HOME);
		setLogin();
		findViews();

	}
	@Override
	public void onResume() 
	{	
		// An empty user name is the logged-out state. This runs on every resume, so the layout
		// follows a login state changed on other screens. Only the logged-out branch sets the
		// login button's text and listener. In that branch mtxtAccount keeps whatever text it
		// already had.
		if (!MyApplication.getUserName().equals("")) 
		{
			mtxtAccount.setText(MyApplication.getUserName());
			mbtnLogin.setVisibility(View.GONE);
			mRellogout.setVisibility(View.VISIBLE);
		} else {
			mRellogout.setVisibility(View.GONE);
			mbtnLogin.setText("登录");
			mbtnLogin.setOnClickListener(new OnItemClicked());
		}
		super.onResume();
	}	
	private void findViews()
	{
		mrlAccount = (RelativeLayout) findViewById(R.id.rlAccount);
		mChangePassword = (RelativeLayout) findViewById(R.id.rlChangPassword);
		mRelverupdate = (RelativeLayout) findViewById(R.id. verupdate);
		mRelfeedback = (RelativeLayout) findViewById(R.id.feedback);
		mAbout = (RelativeLayout) findViewById(R.id.rlAboutOur);
		mtxtversion  = (TextView) findViewById(R.id. version);
		
		mtxtAccount = (TextView) findViewById(R.id.txtAccount);
		mRellogout = (RelativeLayout) findViewById(R.id.logout);
		mInstructions = (RelativeLayout) findViewById(R.id.rlInstructions);
		mSet = (RelativeLayout) findViewById(R.id.rlSet);
		
		// The label is the app's version name prefixed with 版本号.
		mtxtversion.setText("版本号"+ Tools.getVersionName(mContext));
		
		mrlAccount.setOnClickListener(new OnItemClicked());
		mChangePassword.setOnClickListener(new OnItemClicked());
		mRelverupdate.setOnClickListener(new OnItemClicked());
		mRelfeedback.setOnClickListener(new OnItemClicked());
		mAbout.setOnClickListener(new OnItemClicked());
		mRellogout.setOnClickListener(new OnItemClicked());
		mInstructions.setOnClickListener(new OnItemClicked());
		mSet.setOnClickListener(new OnItemClicked());
		
	}
	private class OnItemClicked implements View.OnClickListener 
	{

		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.rlAccount:// 账号
					openActivity(MyInfoActivity.class);
				break;
				case R.id.rlChangPassword:// 修改密码
					openActivity(ChangePasswordActivity.class);
				break;
				case R.id.verupdate:// 版本更新
					openActivity(VersionUpdateActivity.class);
				break;
				case R.id.feedback:// 用户反馈
					openActivity(FeedBackActivity.class);
				break;
				case R.id.rlAboutOur:// 关于我们
					openActivity(AboutActivity.class);
				break;
				case R.id.rlInstructions:// 使用说明
					openActivity(InstructionsActivity.class);
				break;
				case R.id.rlSet:// 调节亮度
					openActivity(SetActivity.class);
				break;
				// finish() only schedules this screen to close, so the logout and the
				// LoginActivity launch still run. The user data is cleared before the login screen
				// opens.
				case R.id.logout:// 注销
					finish();
					MyApplication.userLogout();
					openActivity(LoginActivity.class);
				break;
				// Handles R.id.btnLogin. Within this class the listener goes on mbtnLogin only in
				// the logged-out branch of onResume.
				case R.id.btnLogin:// 登录
					openActivity(LoginActivity.class);
				break;
			}
		}
	}

}
