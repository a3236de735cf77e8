/*
 * Wraps the feedback endpoints: submit posts type and content, getList turns the returned array
 * into FeedbackInfo objects, and getBackCount reads a count. Every path gets the current user id
 * and token appended as query parameters. JSON errors and wrong reply shapes surface as
 * APIException.
 */
package cm.hetao.anlubao.api;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.entity.FeedbackInfo;

import com.lanravex.exception.APIException;
import com.lanravex.exception.HttpException;
import com.lanravex.exception.ServerException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈接口
 */
public class Feedback extends Base {

	private String withUser(String path) {
		// The path becomes part of the format pattern, so it must not contain a percent sign.
		return String.format(path + "?user=%d&token=%s", MyApplication.getCurrentUserId(), MyApplication.getToken());
	}

	/** 提交反馈 */
	public void submit(FeedbackInfo info) throws APIException, HttpException, ServerException {
		try {
			JSONObject params = new JSONObject();
			params.put("types", info.gettypes());
			params.put("content", info.getcontent());
			postRequest(withUser("/api/feedback/submit/"), params);
		} catch (JSONException e) {
			throw new APIException();
		}
	}

	/** 我的反馈列表 */
	public List<FeedbackInfo> getList() throws APIException, HttpException, ServerException {
		List<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
		try {
			// A reply that is an object rather than an array fails the cast and is reported as
			// APIException.
			JSONArray json = (JSONArray) getRequest(withUser("/api/feedback/list/"));
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				FeedbackInfo info = new FeedbackInfo();
				info.setid(obj.getInt("id"));
				info.settypes(obj.getInt("types"));
				info.settype_text(obj.getString("type_text"));
				info.setcontent(obj.getString("content"));
				info.setcreated(obj.getString("created"));
				info.setreply_content(obj.optString("reply_content", "null"));
				// A JSON null reply time is stored as an empty string rather than the text "null".
				info.setreply_time(obj.isNull("reply_time") ? "" : obj.getString("reply_time"));
				list.add(info);
			}
		} catch (JSONException | ClassCastException e) {
			throw new APIException();
		}
		return list;
	}

	/** 未查看的回复数量 */
	public int getBackCount() throws APIException, HttpException, ServerException {
		try {
			JSONObject json = (JSONObject) getRequest(withUser("/api/feedback/count/"));
			return json.getInt("count");
		} catch (JSONException | ClassCastException e) {
			throw new APIException();
		}
	}
}
