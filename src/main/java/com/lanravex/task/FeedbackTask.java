/*
 * Runs one feedback API call in the background and keeps its outcome in fields that the caller
 * reads after completion. Each run creates a new Feedback client. A list fetch fills mList and a
 * count fetch fills mCount. The three type checks are separate ifs, so a type matching none makes
 * no call and returns OK. Any exception is kept as a message and the run returns FAILED.
 */
package com.lanravex.task;

import android.content.Context;

import cm.hetao.anlubao.Constants;
import cm.hetao.anlubao.api.Feedback;
import cm.hetao.anlubao.entity.FeedbackInfo;

import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one feedback call chosen by the type given at construction: FEEDBACK_SUBMMIT submits,
 * FEEDBACK_LIST fetches the list, FEEDBACK_COUNT fetches the unread count.
 */
public class FeedbackTask extends GenericTask {

	Context mContext = null;
	String mError = "";
	int  mType = 0;
	int mCount = 0;
	/**
	 * Starts as an empty list, so getData returns an empty list rather than null until a list
	 * fetch replaces it.
	 */
	List<FeedbackInfo> mList = new ArrayList<FeedbackInfo>();
	
	public FeedbackTask(Context context,int type) {
		mContext = context;
		mType = type;
	}

	/** 错误 */
	public String getErrorMessage() {
		return mError;
	}
	
	/** 数据 */
	public List<FeedbackInfo> getData() {
		return mList;
	}

	/** 信息数量 */
	public int getCount() {
		return mCount;
	}
	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		try
		{
			Feedback api = new Feedback();
			
			if (mType == Constants.FEEDBACK_SUBMMIT)
			{	//提交意见反馈
				// The "info" param must be a FeedbackInfo; any other type throws
				// ClassCastException, which is caught below and gives FAILED.
				FeedbackInfo info = (FeedbackInfo)params[0].get("info");
				api.submit(info);
				
			}
			if (mType == Constants.FEEDBACK_LIST)
			{	//获取反馈列表
				mList = api.getList();
			}
			if (mType == Constants.FEEDBACK_COUNT)
			{	//获取未查看反馈的数量
				mCount = api.getBackCount();
			}
		}
		catch(Exception e)
		{
			mError = e.getMessage();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}
}
