/*
 * Fetches the weather for a city name in the background and keeps it for getData. A trailing 市 is
 * stripped before the name goes to WeatherBaidu.getCityWeather. Failures are kept in mError.
 */
package com.lanravex.task;

import android.content.Context;

import cm.hetao.anlubao.api.WeatherBaidu;
import cm.hetao.anlubao.entity.WeatherBaiduInfo;

import com.lanravex.task.framework.GenericTask;
import com.lanravex.task.framework.TaskParams;
import com.lanravex.task.framework.TaskResult;

public class GetCityWeatherTask extends GenericTask {

	Context mContext = null;
	String mError = "";
	/**
	 * Non-null from the start, so getData returns an empty object until a fetch replaces it.
	 */
	WeatherBaiduInfo weatherinfo = new WeatherBaiduInfo();
			

	/** 构造函数 */
	public GetCityWeatherTask(Context context) {
		mContext = context;
	}

	/** 错误 */
	public String getErrorMessage() {
		return mError;
	}

	/** 数据 */
	public WeatherBaiduInfo getData() {
		return weatherinfo;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		try {
			WeatherBaidu api = new WeatherBaidu();
			String formateCityName = params[0].getString("cityname");
			int k = formateCityName.length();
			// For "北京市", k is 3 and lastChar is "市", so "北京" is sent; an empty name makes
			// substring(-1,0) throw, and the task returns FAILED.
			String lastChar = formateCityName.substring(k-1,k);
			if (lastChar.equals("市")) formateCityName = formateCityName.substring(0,formateCityName.length()-1);
			weatherinfo = api.getCityWeather(formateCityName);
		
		} catch (Exception e) {
			mError = e.getMessage();
			return TaskResult.FAILED;
		}
		return TaskResult.OK;
	}
	
	
}
