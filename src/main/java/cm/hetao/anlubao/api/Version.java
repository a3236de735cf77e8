/*
 * Fetches version records from the server and keeps one on the device. The two network methods use
 * the same endpoint and differ only in the platform query value: 1 for the app and 2 for data.
 * Both require a reply object with an integer version and string title, content and filename;
 * otherwise they throw APIException. The kept VersionInfo is saved, read and deleted under one
 * private storage key.
 */
package cm.hetao.anlubao.api;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.entity.VersionInfo;

import com.lanravex.exception.APIException;
import com.lanravex.exception.AuthFailureException;
import com.lanravex.exception.HttpAuthException;
import com.lanravex.exception.HttpException;
import com.lanravex.exception.ServerException;
import com.lanravex.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Version extends Base{
    /**
     * Storage key shared by syncDetail, getDetailFromLocal and deleteDetail.
     */
    private String DATA_VERSION = "DATA_INFO";

    /**
     * 应用版本接口（platform=1）
     * @return VersionInfo
     * @throws APIException
     * @throws HttpException
     * @throws ServerException
     * @throws AuthFailureException
     * @throws HttpAuthException
     */
    public VersionInfo getVersionFromNet() throws
                APIException, HttpException,
                ServerException,
                AuthFailureException, HttpAuthException {
        // Unlike most account calls, this request carries no user id or token.
        String url = "/api/version/app/?platform=1";
        JSONObject data;
        try {
            VersionInfo info = new VersionInfo();
            data = (JSONObject) getRequest(url);
            info.setVersion(data.getInt("version"));
            info.setTitle(data.getString("title"));
            info.setContent(data.getString("content"));
            // The reply's filename value is stored through setfiles.
            info.setfiles(data.getString("filename"));
            return info;
        } catch (JSONException e) {
            throw new APIException();
        }
    }

    /**
     * 数据版本接口（platform=2）
     * @return VersionInfo
     * @throws APIException
     * @throws HttpException
     * @throws ServerException
     * @throws AuthFailureException
     * @throws HttpAuthException
     */
    public VersionInfo getDataFromNet() throws
            APIException, HttpException,
            ServerException,
            AuthFailureException, HttpAuthException {
        String url = "/api/version/app/?platform=2";
        url = String.format(url, MyApplication.getCurrentUserId(), MyApplication.getToken(), MyApplication.getPhoneDeviceId());
        JSONObject data;
        try {
            VersionInfo info = new VersionInfo();
            data = (JSONObject) getRequest(url);
            info.setVersion(data.getInt("version"));
            info.setTitle(data.getString("title"));
            info.setContent(data.getString("content"));
            info.setfiles(data.getString("filename"));
            return info;
        } catch (JSONException e) {
            throw new APIException();
        }
    }


    /*************************************
     * 本地存储部分                                             *
     *************************************/

    public void syncDetail(VersionInfo info) {
        FileUtils.savePrivateObject(info, DATA_VERSION);
    }

    public VersionInfo getDetailFromLocal() {
        // The cast assumes the object under DATA_VERSION was written by syncDetail as a
        // VersionInfo.
        Object o = FileUtils.getPrivateObject(DATA_VERSION);
        return (VersionInfo) o;
    }

    public void deleteDetail() {
        FileUtils.deletePrivateObject(DATA_VERSION);
    }
}
