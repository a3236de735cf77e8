/*
 * Wraps the server's account endpoints: login, registration, verification codes, password reset
 * and change, token check, profile reads and edits, and keeping the logged-in UserInfo on the
 * device. Each remote call builds a path, puts its arguments in a JSONObject, and passes both to
 * getRequest or postRequest from Base. A JSONException while building the body becomes
 * ParseDataException, and one while sending or reading the reply becomes APIException. Calls made
 * after login read the user id and token from MyApplication and put them in the query string, so
 * those values must be set there first.
 */
package cm.hetao.anlubao.api;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.entity.UserInfo;

import com.lanravex.exception.APIException;
import com.lanravex.exception.AuthFailureException;
import com.lanravex.exception.HttpAuthException;
import com.lanravex.exception.HttpException;
import com.lanravex.exception.ParseDataException;
import com.lanravex.exception.ServerException;
import com.lanravex.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户接口
 * 继承自基类，具体实现与服务器端交联的部分接口
 */
public class UserAccount extends Base {
    /**
     * Storage key shared by syncDetail, getDetailFromLocal and deleteDetail, so all three act on
     * the same saved UserInfo.
     */
    private String KEY_LOGIN_AUTH = "LOGIN-AUTH";

    /************************************************************************
     * 接口：登录接口
     *
     * @param username                   用户名
     * @param password                   密码
     * @param issave                     是否保存用户名和密码
     * @return UserInfo object
     * @throws AuthFailureException
     * @throws APIException
     * @throws HttpException
     * @throws ParseDataException
     * @throws HttpAuthException
     * @throws ServerException
     ************************************************************************/
    public UserInfo auth(String username, String password,
                         boolean issave) throws AuthFailureException,
            APIException, HttpException, ParseDataException,
            HttpAuthException, ServerException {
        String url = "/api/auth/";
        JSONObject params = new JSONObject();

        // The body is filled before the credentials can be blanked below, so the login request
        // always carries the real username and password whatever issave is.
        try {
            params.put("username", username);
            params.put("password", password);
        } catch (JSONException e) {
            throw new ParseDataException();
        }

        try {
            // When issave is false, only the returned UserInfo loses the credentials: both become
            // empty strings. A copy later written by syncDetail then keeps the id and token but no
            // username or password.
            if (!issave) {
                password = "";
                username = "";
            }
            // The reply must be a JSON object with an integer under user and a string under token.
            // A missing or mistyped key throws JSONException, which is reported as APIException.
            JSONObject json = (JSONObject)postRequest(url, params);
            UserInfo user = new UserInfo();
            user.setid(json.getInt("user"));
            // This sets mUserName, not the username field that getUserinfo fills.
            user.setUserName(username);
            user.setToken(json.getString("token"));
            user.setPassword(password);
            return user;
        } catch (JSONException e) {
            throw new APIException();
        }
    }

    /**
     *******************************************************************
     * 接口：忘记密码接口
     * @param username
     * @param vcode
     * @param newpassword
     *******************************************************************
     * @throws AuthFailureException
     * @throws APIException
     * @throws HttpException
     * @throws ParseDataException
     * @throws HttpAuthException
     * @throws ServerException
     */
    public void forgetpassword
    (String username, String vcode, String newpassword)
            throws AuthFailureException, APIException, HttpException,
            ParseDataException,HttpAuthException,ServerException{
        // Needs no token, since the user is not logged in; the username and verification code
        // identify the account instead.
        String url = "/api/account/reset_password/";
        JSONObject params = new JSONObject();
        try {
            params.put("username",username);
            params.put("vcode",vcode);
            // The new password is sent under the key new_password.
            params.put("new_password",newpassword);
        }catch (JSONException e){
            throw new ParseDataException();
        }
        // The reply is not read, so success means only that postRequest returned without throwing.
        try{
            postRequest(url,params);
        }catch (JSONException e){
            throw new APIException();
        }
    }

    /**
     ********************************************************************************************************
     * 接口：获取验证码
     * @param moblie                手机号
     ********************************************************************************************************
     * @throws AuthFailureException
     * @throws APIException
     * @throws HttpException
     * @throws ParseDataException
     * @throws HttpAuthException
     * @throws ServerException
     * @throws JSONException
     */
    public void getYZM(String moblie) throws
            AuthFailureException, APIException,
            HttpException, ParseDataException,
            HttpAuthException, ServerException, JSONException {

        // The mobile number goes into the query string exactly as given, with no URL encoding.
        String url = String.format("/api/mobile_vcode/?mobile=%s", moblie);

        // Every exception here, including HttpException and ServerException, is turned into
        // APIException. Callers of this method therefore cannot tell a network failure from a
        // server error.
        try {
            getRequest(url);

        } catch (Exception e) {
            throw new APIException();
        }

    }

    /**
     ========================================================================
     * 接口：Token验证接口                                               *
     ========================================================================
     * @throws ParseDataException
     * @throws HttpException
     * @throws ServerException
     * @throws APIException
     */
    public void token() throws
            ParseDataException, HttpException,
            ServerException, APIException {

    // Token, user id and device id form successive path segments. For example, token abc, user 12
    // and device d1 give /api/token/abc/12/d1/. Nothing is caught, so request failures reach the
    // caller unchanged.
    String url = String.format("/api/token/%s/%d/%s/",
        MyApplication.getToken(),
        MyApplication.getCurrentUserId(),
        MyApplication.getPhoneDeviceId());
        getRequest(url);

    }

    /*********************************
     * 接口：更改密码接口
     * @param user                 用户
     * @param password             旧密码
     * @param newPassword         新密码
     * @return 新的token
     *********************************
     * @throws APIException
     * @throws HttpException
     * @throws ServerException
     * @throws ParseDataException
     * @throws HttpAuthException
     */
    public String changePassword(int user,//id
                               String password,//旧密码
                               String newPassword)//新密码
                        throws APIException,
                        HttpException, ServerException, ParseDataException,HttpAuthException{
        // Authenticated by the session user id and token in the query string, the same pattern
        // used by ModiInfo, ModiMoblie and ModiPic.
        String basecode = "/api/user/change_password/?user=%d&token=%s";
        String url = String.format(basecode, MyApplication.getCurrentUserId(),MyApplication.getToken());
        JSONObject params = new JSONObject();
        try {
            // The body repeats the session user id under user, read from MyApplication like the
            // query string.
            params.put("user",MyApplication.getCurrentUserId());
            params.put("password",password);
            params.put("new_password", newPassword);
        } catch (JSONException e) {
            throw new ParseDataException();
        }
        try {
            // The server answers with a new token, which is only returned. It is not written to
            // MyApplication, where later calls read the token from.
            JSONObject json = (JSONObject)postRequest(url,params);
            return json.getString("token");
        } catch (JSONException e) {
            throw new APIException();
        }
    }

    /*****************************************
     * 接口：修改个人信息接口
     * @param email
     * @param mobile
     *****************************************
     * @throws APIException
     * @throws HttpException
     * @throws ServerException
     * @throws ParseDataException
     * @throws HttpAuthException
     */
    public void ModiInfo(String email,String mobile)
            throws APIException,HttpException,ServerException,
            ParseDataException,HttpAuthException{
        // Email and mobile are sent together in one body, and the reply is not read.
        String basecode = "/api/user/newcontent/?user=%d&token=%s";
        String url = String.format(basecode, MyApplication.getCurrentUserId(),MyApplication.getToken());
        JSONObject params = new JSONObject();
        try {
            params.put("email",email);
            params.put("mobile",mobile);
        } catch (JSONException e) {
            throw new ParseDataException();
        }
        try {
            postRequest(url,params);
        } catch (JSONException e){
            throw new APIException();
        }
    }

    /***********
     * 接口：修改手机号
     * @param mobile
     ***********
     * @throws APIException
     * @throws HttpException
     * @throws ServerException
     * @throws ParseDataException
     * @throws HttpAuthException
     */
    public void ModiMoblie(String mobile)
            throws APIException,HttpException,ServerException,
            ParseDataException,HttpAuthException{
        // Only the mobile number is sent; no verification code is part of this request.
        String basecode = "/api/user/change_mobile/?user=%d&token=%s";
        String url = String.format(basecode, MyApplication.getCurrentUserId(),MyApplication.getToken());
        JSONObject params = new JSONObject();
        try {
            params.put("mobile",mobile);
        } catch (JSONException e) {
            throw new ParseDataException();
        }
        try {
            postRequest(url,params);
        } catch (JSONException e){
            throw new APIException();
        }
    }

    /**
     * 接口：修改头像
     * @param pic
     * @throws APIException
     * @throws HttpException
     * @throws ServerException
     * @throws ParseDataException
     * @throws HttpAuthException
     */
    public void ModiPic(String pic)
            throws APIException,HttpException,ServerException,
            ParseDataException,HttpAuthException{
        // pic is passed through unchanged as the value of the image field.
        String basecode = "/api/user/change_photo/?user=%d&token=%s";
        String url = String.format(basecode, MyApplication.getCurrentUserId(),MyApplication.getToken());
        JSONObject params = new JSONObject();
        try {
            params.put("image",pic);
        } catch (JSONException e) {
            throw new ParseDataException();
        }
        try {
            postRequest(url,params);
        } catch (JSONException e){
            throw new APIException();
        }
    }

	/**
	 * 接口：修改单位图片接口
	 * @param user
	 * @param img
	 * @param type
	 * @throws APIException
	 * @throws HttpException
	 * @throws ServerException
	 * @throws ParseDataException
	 * @throws HttpAuthException
     */
    public void changeCompPic(int user,String img,int type)
            throws APIException,HttpException,ServerException,
            ParseDataException,HttpAuthException{
        // Unlike the other calls, the user and type arguments form the path and no token is added.
        // For example, user 5 and type 2 give user/5/2/detail/img/.
        String url = String.format("user/%d/%d/detail/img/", user, type);
        JSONObject params = new JSONObject();
        try {
            params.put("img",img);
        } catch (JSONException e) {
            throw new ParseDataException();
        }
        try {
            postRequest(url,params);
        } catch (JSONException e){
            throw new APIException();
        }
    }
    /**********************************
     * 接口：注册接口
     * @param username                  用户名
     * @param password                  密码
     * @param vcode                     验证码
     **********************************
     * @throws APIException
     * @throws HttpException
     * @throws ServerException
     * @throws ParseDataException
     * @throws HttpAuthException
     */
    public UserInfo registerMember(String username,
                                 String password,
                                 String vcode)
                    throws APIException,
                    HttpException, ServerException, ParseDataException,HttpAuthException{
        // Needs no token. Username, password and verification code go in the body.
        String url = "/api/register/";
        UserInfo mInfo = new UserInfo();
        JSONObject params = new JSONObject();
        try{
            params.put("username",username);
            params.put("password",password);
            params.put("vcode", vcode);
        }catch (JSONException e){
            throw new ParseDataException();
        }
        try{
            // The registration reply is not read, so success means only that the post did not
            // throw.
            postRequest(url,params);
        }catch (JSONException e){
            e.printStackTrace();
            throw new APIException();
        }
        return  mInfo;
    }

    /**
     * Reads the current user's profile using the session id and token. All six keys must be
     * present with the right types, or the whole call fails with APIException and nothing partial
     * is returned.
     */
    public UserInfo getUserinfo()
            throws APIException,
            HttpException, ServerException, ParseDataException,HttpAuthException{
            String basecode = "/api/user/profile/?user=%d&token=%s";
            String url = String.format(basecode, MyApplication.getCurrentUserId(),MyApplication.getToken());
            UserInfo Info = new UserInfo();
            JSONObject obj;
            try {
                obj = (JSONObject)getRequest(url);
                Info.setid(obj.getInt("id"));
                // This fills username, not the mUserName set by auth. Token and password stay
                // unset in the returned object.
                Info.setusername(obj.getString("username"));
                Info.setcreate_time(obj.getString("create_time"));
                Info.setname(obj.getString("name"));
                Info.setpolice_station_text(obj.getString("police_station_text"));
                Info.setpolice_station(obj.getInt("police_station"));
            } catch (JSONException e) {
                e.printStackTrace();
                throw new APIException();
            }
            return  Info;
    }

    public void UserAddInfo(int user,UserInfo info)
            throws APIException,
            HttpException, ServerException, ParseDataException,HttpAuthException {
        // This path lies outside /api/ and names its id parameter user_id instead of user. The id
        // and token come from MyApplication.
        String basecode = "/account/submit_identity/?user_id=%d&token=%s";
        String url = String.format(basecode, MyApplication.getCurrentUserId(),MyApplication.getToken());
        JSONObject params = new JSONObject();
        try {
            // Only the name is taken from info; its other fields are not sent.
            params.put("name",info.getname());
        } catch (JSONException e) {
            throw new ParseDataException();
        }
        try {
            postRequest(url,params);
        } catch (JSONException e){
            throw new APIException();
        }
    }

    /*************************************
     * 本地存储部分                                             *
     *************************************/

    public void syncDetail(UserInfo info) {
        // Serializes the whole UserInfo under KEY_LOGIN_AUTH, including the token and any password
        // kept by auth.
        FileUtils.savePrivateObject(info, KEY_LOGIN_AUTH);
    }

    public UserInfo getDetailFromLocal() {
        // The cast assumes the object under KEY_LOGIN_AUTH was written by syncDetail as a
        // UserInfo.
        Object o = FileUtils.getPrivateObject(KEY_LOGIN_AUTH);
        return (UserInfo) o;
    }

    public void deleteDetail() {
        FileUtils.deletePrivateObject(KEY_LOGIN_AUTH);
    }
}
