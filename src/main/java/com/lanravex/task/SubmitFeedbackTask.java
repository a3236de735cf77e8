/*
 * Submits one FeedbackInfo, taken from the "info" param, through Feedback.submit in the
 * background. Any exception, including a param of the wrong type, gives FAILED with its message in
 * mError.
 */
package com.lanravex.task;

import android.content.Context;

import cm.hetao.anlubao.api.Feedback;
import cm.hetao.anlubao.entity.FeedbackInfo;

import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;

public class SubmitFeedbackTask extends GenericTask {

	Context mContext = null;
	String mError = "";
	
	public SubmitFeedbackTask(Context context) {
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
			FeedbackInfo info = (FeedbackInfo)params[0].get("info");
			Feedback api = new Feedback();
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
