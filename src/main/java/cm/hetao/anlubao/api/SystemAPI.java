/*
 * Posts one VisitInfo to the visit endpoint as the JSON fields number, v, device and user. The
 * reply is ignored, and JSON errors become APIException.
 */
package cm.hetao.anlubao.api;

import cm.hetao.anlubao.entity.VisitInfo;

import com.lanravex.exception.APIException;
import com.lanravex.exception.HttpException;
import com.lanravex.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统接口
 */
public class SystemAPI extends Base {

	/** 上传设备访问信息 */
	public void submit(VisitInfo info) throws APIException, HttpException, ServerException {
		try {
			JSONObject params = new JSONObject();
			params.put("number", info.getNumber());
			params.put("v", info.getVersion());
			params.put("device", info.getDevice());
			params.put("user", info.getUser());
			postRequest("/api/visit/", params);
		} catch (JSONException e) {
			throw new APIException();
		}
	}
}
