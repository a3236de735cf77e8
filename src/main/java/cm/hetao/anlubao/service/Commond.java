/*
 * Builds the newline-terminated JSON command strings for the connected hardware and delivers a
 * finished string by broadcasting it to whichever service owns the link. Each builder puts a fixed
 * "class" value plus its arguments into a JSONObject and appends "\n". A JSONException is only
 * printed, so the fields added before it are still returned. SendWeahterCommand parses a
 * WeatherBaiduInfo into numbers and hands them to Weather, and callers pass any result to
 * SendDataToBlueBooth.
 */
package cm.hetao.anlubao.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.entity.WeatherBaiduInfo;

import org.json.JSONException;
import org.json.JSONObject;

// 命令类
public class Commond {

	/** 发送给硬件的指令 **/

	// 一. 导航命令
	// {\"class\":\"navi\",\"dir\":0,\"dist\":9999,\"name\":\"测试停车场\"}
	//
	// 二. 来电命令
	// {\"class\":\"call\",\"type\":0,\"who\":\"小姐姐\"}
	//
	// 三. 短信命令
	// {\"class\":\"sms\",\"type\":0,\"who\":\"小姐姐\"}
	//
	// 四. 开机画面命令
	// {\"class\":\"start\",\"display\":\"111\"}
	//
	// 五. 设置广告显示命令
	// {\"class\":\"ad\",\"show\":\"asdxadsfs\"}
	//
	// 六. 升级命令
	// {\"class\":\"code\",\"series\":0,\"v\":1,\"data\":\"aaaaaaaaaaaaa\",\"chk\":0}
	//
	// 七. 天气命令
	// {\"class\":\"weather\",\"temp_low\":-4,\"temp\":0,\"forecast\":\"晴\",\"temp_high\":8}

	/******************************** 不加结尾 ************************************/
	public static void SendDataToBlueBooth(Context context, String str) {
		// Nothing is broadcast while MyApplication reports no connection, so commands sent then
		// are dropped. When connected, BLUETOOTHISBLE selects either the classic action with extra
		// "DATA" or the GATT-write action with extra "BLUE_TOOTH_DATA".
		if (MyApplication.BLUETOOTH_CONNTENTED) {
			if (!MyApplication.BLUETOOTHISBLE) {
			Intent i = new Intent("ACTION_DATA_TO_SERVICE");
			i.putExtra("DATA", str);
			context.sendBroadcast(i);
			} else {
				final Intent intent1 = new Intent(
						"cm.hetao.anlubao.le.ACTION_GATT_WRITE");
				intent1.putExtra("BLUE_TOOTH_DATA", str);
				context.sendBroadcast(intent1);
			}
		}
	}

	// 导航命令
	public static String Navi(int dir, int dist, String name) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "navi");
			parms.put("dir", dir);
			parms.put("dist", dist);
			parms.put("name", name);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The trailing newline is added here and not by SendDataToBlueBooth, so strings from these
		// builders are already terminated when they are passed there.
		return parms.toString() + "\n";
	}

	// 电话命令
	public static String TelComeIn(int Isreal, String name) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "call");
			parms.put("type", Isreal);
			parms.put("who", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// 短信命令
	public static String MessageComeIn(int Isreal, String name) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "sms");
			parms.put("type", Isreal);
			parms.put("who", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// 灯光和声音控制命令
	public static String LightOrSound(int todo, int what) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "control");
			parms.put("todo", todo);
			parms.put("what", what);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// 更新升级包命令
	public static String UpdateBin(int series, int v, String data, int chk) {
		// data is stored as a JSON string, so JSONObject escapes any quotes or control characters
		// in it.
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "code");
			parms.put("series", series);
			parms.put("v", v);
			parms.put("data", data);
			parms.put("chk", chk);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// "{\"class\":\"weather\",\"temp\":0,\"temp_low\":-4,\"temp_high\":8,\"forecast\":\"晴\"}
	// 天气
	// class weather
	// temp 温度
	// temp_low 最低温度int
	// temp_high最高温度
	// forecast天气状况、

	public static String Weather(int temp, int temp_low, int temp_high,
			String weather) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "weather");
			parms.put("temp_low", temp_low);
			parms.put("temp", temp);
			parms.put("forecast", weather);
			parms.put("temp_high", temp_high);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// "{\"class\":\"start\",\"display\":\"111\"}"
	// 开机画面
	// class 固定为 start
	// display 展示内容
	public static String BootLogo(String data) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "start");
			parms.put("display", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// "{\"class\":\"ad\",\"show\":\"asdxadsfs\"}"
	// 设置广告显示
	// class ad
	// show 为显示的内容
	public static String SetAd(String str) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "ad");
			parms.put("show", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	/**
	 * 返回百度普通天气指令，weatherinfo 为空时返回空字符串
	 */
	public static String SendWeahterCommand(WeatherBaiduInfo weatherinfo) {
		String command = "";
		if (weatherinfo != null) {
			// The temperature text is stripped of spaces and ℃ and then split on "~", with the
			// first number taken as the high and the second as the low: "8 ~ -4℃" becomes "8~-4",
			// giving temp_high 8 and temp_low -4. A text without "~" or with non-numeric parts
			// throws to the caller, because these two parses are outside the try.
			String rep = weatherinfo.getTemperature().replace(" ", "")
					.replace("℃", "");
			int temp_high = Integer.parseInt(rep.split("~")[0]);
			int temp_low = Integer.parseInt(rep.split("~")[1]);
			// -99 is sent as the current temperature when the date text holds no full-width colon
			// or no parsable number after it.
			int temp = -99;
			try {
				// The current temperature is the text after the first full-width colon up to ℃, so
				// a date ending in "：3℃" yields 3.
				temp = Integer.parseInt(weatherinfo.getDate().split("：")[1]
						.split("℃")[0]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			command = Commond.Weather(temp, temp_low, temp_high,
					weatherinfo.getWeather());
			Log.e("天气", command);
		}
		return command;
	}

	// 夜间界面
	// {\"class\":\"light\",\"b_h\":10,\"b_m\":30,\"e_h\":11,\"e_m\":45}
	public static String SetNightTime(int b_h, int b_m, int e_h, int e_m) {
		// The begin and end hour and minute of the night period are written as given, with no
		// range check.
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "light");
			parms.put("b_h", b_h);
			parms.put("b_m", b_m);
			parms.put("e_h", e_h);
			parms.put("e_m", e_m);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

}
