/*
 * Carries a user's session and profile. UserAccount.auth fills id, mUserName, mToken and
 * mPassword. UserAccount.getUserinfo fills id, username, create_time, name, police_station_text
 * and police_station, so the two user-name fields come from different calls and need not match.
 * UserAccount.syncDetail serializes the whole object to keep the login on the device.
 */
package cm.hetao.anlubao.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = -2385146642281204884L;

    public  int id;
    /**
     * Set by login through setUserName; the separate username field below is set from the profile.
     */
    public String mUserName;//用户名
    public String mToken;//凭证
    /**
     * Empty when auth was called with issave false.
     */
    public String mPassword;
    public String  username;
    public String  create_time;
    public String  name;//真实名
    public String  police_station_text;//工作地
    /**
     * Numeric id of the workplace whose display text is police_station_text.
     */
    public  int  police_station;//工作地ID

    public int getid()
    {
        return  this.id;
    }
    public void setid(int value)
    {
        this.id = value;
    }
    public String getUserName() {
        return mUserName;
    }
    public void setUserName(String userName) {
        this.mUserName = userName;
    }
    public String getToken() {
        return  mToken;
    }
    public void setToken(String value) {
        this.mToken = value;
    }

    public String getPassword() {
        return mPassword;
    }
    public void setPassword(String value) {
        this.mPassword = value;
    }

    public String getusername()
    {
        return  this.username;
    }
    public void setusername(String value)
    {
        this.username = value;
    }
    public String getcreate_time()
    {
        return  this.create_time;
    }
    public void setcreate_time(String value)
    {
        this.create_time = value;
    }
    public String getname()
    {
        return  this.name;
    }
    public void setname(String value)
    {
        this.name  = value;
    }
    public String getpolice_station_text()
    {
        return  this.police_station_text;
    }
    public void setpolice_station_text(String value)
    {
        this.police_station_text = value;
    }
    public int getpolice_station()
    {
        return  this.police_station;
    }
    public void setpolice_station(int value)
    {
        this.police_station = value;
    }
}
