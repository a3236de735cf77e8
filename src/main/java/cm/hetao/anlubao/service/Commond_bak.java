/*
 * Builds newline-terminated JSON command strings for the hardware and forwards a finished string
 * by broadcast. The classic or BLE action is chosen from MyApplication flags, and nothing is sent
 * while disconnected. Each builder fills a JSONObject with a fixed "class" and its arguments. A
 * JSONException is only printed, and whatever was added before it is still returned.
 */
package cm.hetao.anlubao.service;

import android.content.Context;
import android.content.Intent;

import cm.hetao.anlubao.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

// 命令类
public class Commond_bak {

	/** 发送给硬件的指令 **/

	/******************************** 不加结尾 ************************************/
	public static void SendDataToBlueBooth(Context context, String str) {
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

		return parms.toString() + "\n";
	}

	// 电话命令
	public static String TelComeIn(String number, String name) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "call");
			// Call and SMS commands here carry the raw phone number, paired with the caller name
			// or with the message content.
			parms.put("number", number);
			parms.put("who", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// 短信命令
	public static String MessageComeIn(String number, String content) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "sms");
			parms.put("number", number);
			parms.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// 灯光和声音和复位命令
	public static String LightOrSound(int light, int speaker, int reset) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "control");
			// One command carries light, speaker and reset together, and the speaker value goes
			// under the key "speak".
			parms.put("light", light);
			parms.put("speak", speaker);
			parms.put("reset", reset);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// 更新升级包命令
	public static String UpdateBin(int series, String code, int chk) {
		JSONObject parms = new JSONObject();
		try {
			parms.put("class", "code");
			parms.put("series", series);
			// The upgrade payload goes under "data" with only series and chk beside it, and no
			// version field is sent.
			parms.put("data", code);
			parms.put("chk", chk);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

	// "{\"class\":\"weather\",\"temp_low\":-4,\"temp_high\":8,\"forecast\":\"晴\"}
	// 天气
	// class weather
	// temp_low 最低温度int
	// temp_high最高温度
	// forecast天气状况、

	public static String Weather(int temp_low, int temp_high, String weather) {
		JSONObject parms = new JSONObject();
		try {
			// Only the low, the high and the forecast are sent, with no current-temperature field.
			parms.put("class", "weather");
			parms.put("temp_low", temp_low);
			parms.put("forecast", weather);
			parms.put("temp_high", temp_high);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parms.toString() + "\n";
	}

}
