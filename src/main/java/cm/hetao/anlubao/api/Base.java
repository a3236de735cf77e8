/*
 * Sends JSON requests to MyApplication.SERVICE_HOST over HttpURLConnection and turns the reply
 * into a JSONArray or JSONObject. getRequest and postRequest both go through request, which builds
 * the URL, sends the body and maps failures, and then through parse. Network errors become
 * HttpException, non-2xx replies become ServerException, and malformed URLs become APIException.
 * getRequest also turns bad JSON into APIException, while postRequest passes JSONException on to
 * its caller.
 */
package cm.hetao.anlubao.api;

import cm.hetao.anlubao.MyApplication;

import com.lanravex.exception.APIException;
import com.lanravex.exception.HttpException;
import com.lanravex.exception.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口基类：向 SERVICE_HOST 发送请求，返回 JSONObject 或 JSONArray
 */
public class Base {
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	protected Object getRequest(String url) throws APIException, HttpException, ServerException {
		String reply = request(url, null);
		try {
			return parse(reply);
		} catch (JSONException e) {
			throw new APIException();
		}
	}

	protected Object postRequest(String url, JSONObject params)
			throws APIException, HttpException, ServerException, JSONException {
		return parse(request(url, params.toString()));
	}

	private Object parse(String reply) throws JSONException {
		String text = reply.trim();
		// A reply whose first non-blank character is '[' is parsed as an array; anything else is
		// parsed as an object.
		if (text.startsWith("["))
			return new JSONArray(text);
		return new JSONObject(text);
	}

	private String request(String path, String body) throws APIException, HttpException, ServerException {
		String host = MyApplication.SERVICE_HOST;
		while (host.endsWith("/"))
			host = host.substring(0, host.length() - 1);
		while (path.startsWith("/"))
			path = path.substring(1);
		URL url;
		try {
			// toASCIIString percent-encodes any non-ASCII characters before the URL is built.
			url = new URL(new URI(host + "/" + path).toASCIIString());
		} catch (URISyntaxException | IOException e) {
			throw new APIException();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Accept", "application/json");
			// With no body, the connection keeps its default GET method.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			boolean ok = code >= 200 && code < 300;
			// Error replies are read from the error stream so their body can still supply a
			// message.
			String reply = read(ok ? conn.getInputStream() : conn.getErrorStream());
			if (!ok) {
				String detail = "";
				try {
					// A 400 reply of {"detail":"bad token"} becomes ServerException("bad token").
					// A non-JSON body, or one without detail, falls back to the default message.
					detail = new JSONObject(reply).optString("detail", "");
				} catch (JSONException e) {
				}
				throw detail.length() > 0 ? new ServerException(detail) : new ServerException();
			}
			return reply;
		} catch (IOException e) {
			throw new HttpException();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private String read(InputStream in) throws IOException {
		// getErrorStream can return null when there is no body; that case reads as an empty
		// string.
		if (in == null)
			return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
