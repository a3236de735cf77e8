/*
 * Looks up a city's weather through the server and returns only the first day. Each entry of the
 * reply's weather array is copied into a WeatherBaiduInfo holding temperature, weather and date.
 * Reading stops at the first malformed entry but keeps the days read before it.
 */
package cm.hetao.anlubao.api;

import cm.hetao.anlubao.entity.WeatherBaiduInfo;

import com.lanravex.exception.APIException;
import com.lanravex.exception.AuthFailureException;
import com.lanravex.exception.HttpAuthException;
import com.lanravex.exception.HttpException;
import com.lanravex.exception.ServerException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherBaidu extends Base {
    public WeatherBaiduInfo getCityWeather(
            String cityname) throws APIException,
            HttpException, ServerException,
            AuthFailureException, HttpAuthException {
        String urls = "/api/weather/?city=%s";
        // The city name goes into the query string as given, with no URL encoding.
        String url = String.format(urls, cityname);
        // The request sits outside both try blocks, so its exceptions reach the caller directly.
        JSONObject Obj = (JSONObject) getRequest(url);
        JSONArray json = null;
        try {
            json = Obj.getJSONArray("weather");
        } catch (JSONException e1) {
            e1.printStackTrace();
            throw new APIException();
        }
        List<WeatherBaiduInfo> list = new ArrayList<WeatherBaiduInfo>();
        // A JSONException ends the loop and is only logged. For example, if entry 2 lacks date,
        // entries 0 and 1 are kept.
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                WeatherBaiduInfo info1 = new WeatherBaiduInfo();
                info1.setTemperature(obj.getString("temperature"));
                info1.setWeather(obj.getString("weather"));
                info1.setDate(obj.getString("date"));
                list.add(info1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No day read, the array being empty or its first entry incomplete: an API error.
        if (list.isEmpty())
            throw new APIException();
        // Only the first day is returned, even when more were read.
        return list.get(0);
    }
}
