/*
 * Profile view: each onResume starts a UserAccountTask detail request for the current user id. The
 * task's listener fills the username, name and police station fields from the returned UserInfo.
 * The last successful result is kept in mUserinfo. It is passed to InfoModiActivity by the 修改
 * action button, and to LoginActivity when the server reports that access has expired. The loading
 * indicator opens in onPreExecute and closes at the end of onPostExecute.
 */
package cm.hetao.anlubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class MyInfoActivity extends BaseActivity{
   
	private TextView musername = null;
	private TextView mname = null;
	private TextView mpolice_station_text = null;
	
	/**
	 * Stays null until the first successful load, so pressing 修改 before that passes a null info
	 * extra.
	 */
	private UserInfo  mUserinfo = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//利用MyApplication的集合，管理Activity关闭
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_info);
		setCaption("我的资料");
		setStyle(STYLE_BACK);	
		findViews();
		addActionButton("修改", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("moditype", UserAccountTask.KEY_TYPE_MODIINFO);
				intent.putExtra("info", mUserinfo);
				openActivity(intent, InfoModiActivity.class);
			}
		});
	}
	
	private void findViews()
	{
		musername = (TextView)findViewById(R.id.username);
		mname = (TextView)findViewById(R.id.name);
		mpolice_station_text = (TextView)findViewById(R.id.police_station_text);
		
	}
	@Override
	public void onResume()
	{

		// Reloading on each resume refreshes the fields after returning from the edit screen.
		loadDataByUserinfo();
		super.onResume();
	}
	

	// 获取用户详细信息
	protected TaskListener mLoadDataUserinfoListener = new TaskAdapter() 
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) 
		{
			UserAccountTask  myTask = (UserAccountTask) task;
			if (result == TaskResult.OK) 
			{
			    mUserinfo  = myTask.getUserInfo();
				
				musername.setText(mUserinfo.getusername());
				mname.setText(mUserinfo.getname());
				mpolice_station_text.setText(mUserinfo.getpolice_station_text());
				
				
			} 
			else
			{
				// The error text "timeout" is treated as an expired session. The user is sent to
				// LoginActivity with type 1 and the current info instead of seeing the raw
				// message.
				if(myTask.getErrorMessage().equals("timeout"))
				{
    				showToastText("您的访问权限已经过期，请重新登录");
    				Intent intent = new Intent();
    				intent.putExtra("type", 1);
    				intent.putExtra("info", mUserinfo);
    				openActivity(intent, LoginActivity.class);
    			}
				else
				{
					showToastText(myTask.getErrorMessage());
				}
	 			
			}
			// Reached on both the success and failure paths, closing the indicator started in
			// onPreExecute.
			mLoading.done();
		}

		@Override
		public void onPreExecute(GenericTask task) 
		{
			mLoading.start("读取信息中...");
		}
	};

	/**
	 * 获取用户详细信息
	 */
	private void loadDataByUserinfo() 
	{
		UserAccountTask task = new UserAccountTask(mContext, UserAccountTask.KEY_TYPE_INFODETAIL);
		task.setListener(mLoadDataUserinfoListener);
		TaskParams params = new TaskParams();
		// The request carries only the current user id from MyApplication.
		params.put("id", MyApplication.getCurrentUserId());
		task.execute(params);
	}

}
