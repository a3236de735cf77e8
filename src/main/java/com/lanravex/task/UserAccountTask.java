/*
 * Runs one user-account operation in the background. The type given at construction picks the
 * operation, and the arguments come by key from the first TaskParams. The shared UserAccount
 * client makes the call. Login, password change and detail fetch leave a UserInfo for getUserInfo.
 * Any exception thrown in the switch gives FAILED with its message in mError, so success means
 * only that no call threw.
 */
package com.lanravex.task;

import android.content.Context;

import cm.hetao.anlubao.api.UserAccount;
import cm.hetao.anlubao.entity.UserInfo;

import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;

public class UserAccountTask extends GenericTask {
	
	/**
	 * Type codes for the constructor. Types 14 and 15 have no named constant here.
	 */
	public static final int KEY_TYPE_AUTH = 0;
	public static final int KEY_TYPE_TOKEN = 1;	
	public static final int KEY_TYPE_GETVCODE = 2;
	public static final int KEY_TYPE_RESETPASSWORD = 3;
	public static final int KEY_TYPE_REGISTER=4;
	public static final int KEY_TYPE_CHANGE_PASSWORD=7;
	public static final int KEY_TYPE_BUMENGLIST=8;
	public static final int KEY_TYPE_ZHIWEILIST=9;
	public static final int KEY_TYPE_INFODETAIL=10;
	public static final int KEY_TYPE_MODIINFO = 11;
	public static final int KEY_TYPE_MODIMOBLIE = 12;
	public static final int KEY_TYPE_MODIPIC = 13;
	Context mContext = null;
	String mError = "";
	UserInfo mInfo = null;
	/**
	 * One client per task instance, used by every case below.
	 */
	UserAccount api = new UserAccount();
	boolean mResult = false;
	int mType = 0;

	public UserAccountTask(Context context,int type) {
		mContext = context;
		mType = type;
	}

	public int getType()
	{
		return mType;
	}

	public boolean getResult()
	{
		return mResult;
	}
	
	/** 错误 */
	public String getErrorMessage() {
		return mError;
	}

	/** 用户信息 */
	public UserInfo getUserInfo(){
		return mInfo;
	}
	
	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		

		try {
			// A type with no case, such as KEY_TYPE_BUMENGLIST or KEY_TYPE_ZHIWEILIST, makes no call
			// and returns OK.
			switch(mType)
			{
			case KEY_TYPE_AUTH:  //获取登陆信息（token)
				// The savepassword flag is passed to auth with the credentials, and the returned
				// UserInfo is handed to syncDetail before the run ends.
				boolean issave = params[0].getBoolean("savepassword");			
				mInfo = api.auth(
						params[0].getString("username"),
						params[0].getString("password"),
						issave
					);
				api.syncDetail(mInfo);
				break;
			case KEY_TYPE_TOKEN:  //检查更新登陆信息（token)
				// Nothing is returned, so this type yields OK whenever token() completes without
				// throwing.
				api.token();
				break;
			case KEY_TYPE_GETVCODE:  //GETYZM
				api.getYZM(
						params[0].getString("moblie")
				);
				break;
			case KEY_TYPE_RESETPASSWORD:  //忘记密码
				api.forgetpassword(
						params[0].getString("username"),
						params[0].getString("vcode"),
						params[0].getString("newpassword")
				);
				break;
			case KEY_TYPE_REGISTER:  //注册用户
				api.registerMember(
						params[0].getString("username"),
						params[0].getString("password"),
						params[0].getString("vcode")
				);
				break;

			case KEY_TYPE_CHANGE_PASSWORD: //改变密码
				// changePassword returns a new token. That token is set on the locally stored
				// detail, which is then synced. If getDetailFromLocal returns null, setToken
				// throws and the run returns FAILED after the password call has already completed.
				String token_new =  api.changePassword(
						params[0].getInt("user"),
						params[0].getString("password"),
						params[0].getString("newPassword")
				);
				mInfo = api.getDetailFromLocal();
				mInfo.setToken(token_new);
				api.syncDetail(mInfo);
				break;
			case KEY_TYPE_INFODETAIL: //获取用户信息
				// Only this type and the two above set mInfo; every other type leaves getUserInfo
				// as null or the value from an earlier run.
				mInfo = api.getUserinfo();
				break;
			case KEY_TYPE_MODIINFO: //修改邮箱和电话
				api.ModiInfo(
						params[0].getString("email"),
						params[0].getString("moblie")
				);
				break;
			case KEY_TYPE_MODIMOBLIE: //修改电话
				api.ModiMoblie(
						params[0].getString("moblie")
				);
				break;
			case KEY_TYPE_MODIPIC://修改彩图
				api.ModiPic(
						params[0].getString("newcontent") //上传Base64内容
				);
				break;
			// Reads "user" and "pictype" as ints and "img" as a string; changeCompPic receives
			// them in that order.
			case 14://保存企业logo
				api.changeCompPic(
						params[0].getInt("user"),    //公司ID
						params[0].getString("img"),  //上传pic地址
						params[0].getInt("pictype")  //公司类型（1、logo 6、名片 7、营业执照
				);
				break;
			case 15://保存企业
				// The "compinfo" param must be a UserInfo or the cast fails and the task returns
				// FAILED.
				UserInfo info = (UserInfo)params[0].get("compinfo");
				api.UserAddInfo(
						params[0].getInt("user"),    //公司ID
						info
				);
				break;
						
			}		
		} catch (Exception e) {
			mError =e.getMessage();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}

	
	
}
