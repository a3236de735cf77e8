/*
 * Fetches version info in the background through one of two Version API calls, chosen by type. A
 * null result or an exception makes the run return FAILED, so OK means getInfo is non-null.
 */
package com.lanravex.task;

import android.content.Context;

import cm.hetao.anlubao.api.Version;
import cm.hetao.anlubao.entity.VersionInfo;

import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;

public class GetVersionTask extends GenericTask {

	Context mContext = null;
	String mError = "";
	VersionInfo info = null;
	/**
	 * The one-argument constructor leaves this at 0, which matches no case below, so info stays
	 * null and the run returns FAILED.
	 */
	int mType = 0;
	/** 构造函数 */
	public GetVersionTask(Context context) {
		mContext = context;
	}
	/** 构造函数 */
	public GetVersionTask(Context context,int type) {
		mType = type;
		mContext = context;
	}
	
	/** 错误 */
	public String getErrorMessage() {
		return mError;
	}

	/** 数据 */
	public VersionInfo getInfo() {
		return info;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		try {
			Version api = new Version();
			
			// Type 1 calls getDataFromNet and type 2 calls getVersionFromNet.
			switch (this.mType)
			{
			  case 1:
			     info = api.getDataFromNet();
			     break;
			  case 2:
				 info = api.getVersionFromNet();
			}
			// This path returns FAILED without setting mError, so getErrorMessage stays "" here.
			if (info == null)
			{
				return TaskResult.FAILED;
			}
		} catch (Exception e) {
			mError = e.getMessage();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}
	
	
}
