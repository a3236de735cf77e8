/*
 * Submits one VisitInfo, taken from the "info" param, through SystemAPI.submit in the background.
 * Any exception, including a param of the wrong type, gives FAILED with its message in mError.
 */
package com.lanravex.task;

import android.content.Context;

import cm.hetao.anlubao.api.SystemAPI;
import cm.hetao.anlubao.entity.VisitInfo;

import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;

public class SubmitVisitTask extends GenericTask {

	Context mContext = null;
	String mError = "";
	
	public SubmitVisitTask(Context context) {
		mContext = context;
	}

	/** 错误 */
	public String getErrorMessage() {
		return mError;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		try
		{
			VisitInfo info = (VisitInfo)params[0].get("info");
			SystemAPI api = new SystemAPI();
			api.submit(info);
		}
		catch(Exception e)
		{
			mError = e.getMessage();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}
}
