/*
 * Holds one day of a city's weather. WeatherBaidu.getCityWeather sets only temperature, weather
 * and date, all as text from the reply. The id, city name, pm25, wind and picture URL fields stay
 * 0 or null until their setters are called. All fields are public and also have get/set pairs.
 */
package cm.hetao.anlubao.entity;

import java.io.Serializable;

/**
 * 百度城市天气信息类
 */
public class WeatherBaiduInfo implements Serializable {
    private static final long serialVersionUID = -7931050605784207882L;
    public int mId;
    public String mCityName;//城市名
    public String mPm25;//pm25
    public String mDate;//日期
    public String mDayPictureUrl;

    public String getNightPictureUrl() {
        return mNightPictureUrl;
    }

    public void setNightPictureUrl(String nightPictureUrl) {
        this.mNightPictureUrl = nightPictureUrl;
    }

    public String getDayPictureUrl() {
        return mDayPictureUrl;
    }

    public void setDayPictureUrl(String dayPictureUrl) {
        this.mDayPictureUrl = dayPictureUrl;
    }

    /**
     * Declared after its accessors, which Java allows because fields are visible throughout the
     * class body.
     */
    public String mNightPictureUrl;
    public String mWeather;
    /**
     * Kept as the text from the reply, not parsed into a number.
     */
    public String mTemperature;
    public String mWind;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }

    public String getPm25() {
        return mPm25;
    }

    public void setPm25(String pm25) {
        this.mPm25 = pm25;
    }

    public String getDate() {
        return this.mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getWeather() {
        return mWeather;
    }

    public void setWeather(String weather) {
        this.mWeather = weather;
    }

    public String getTemperature() {
        return mTemperature;
    }

    public void setTemperature(String temperature) {
        this.mTemperature = temperature;
    }

    public String getWind() {
        return mWind;
    }

    public void setWind(String wind) {
        this.mWind = wind;
    }

}
