/*
 * Holds one feedback entry: its id, type code and type text, body, posting time, and the reply
 * with its time. Most fields are public and also have get/set pairs. getreply_content normalizes a
 * reply stored as the text null.
 */
package cm.hetao.anlubao.entity;

import java.io.Serializable;

public class FeedbackInfo implements Serializable {
    /**
     * 反馈信息
     */
    private static final long serialVersionUID = -1L;
    public int mid;//id
    public String mreply_content;//回复
    public String mreply_time;//回复时间
    public int mtypes;//反馈类型
    public String mcreated;//发表时间
    public String mcontent;//正文内容
    public String mtype_text;//类型文本
    /**
     * The only private field, so it can be reached only through getUser_id and setUser_id.
     */
    private int user_id;//用户id

    public int getid()
    {
        return  this.mid;
    }
    public void setid(int value)
    {
            this.mid = value;
    }
    public String getcreated()
    {
        return  this.mcreated;
    }
    public void setcreated(String value)
    {
        this.mcreated = value;
    }
    public int gettypes()
    {
        return  this.mtypes;
    }
    public void settypes(int value)
    {
        this.mtypes = value;
    }
    public String getcontent()
    {
        return  this.mcontent;
    }
    public void setcontent(String value)
    {
        this.mcontent = value;
    }
    public int getUser_id() {
        return user_id;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    public String gettype_text() {
        return mtype_text;
    }
    public void settype_text(String value) {
        this.mtype_text = value;
    }
    public String getreply_content() {
        // A reply holding the literal four-letter text null is replaced by an empty string and
        // written back to the field, so later reads and direct field access also see it empty.
        if (mreply_content.equals("null"))
        {
            mreply_content = "";
        }
        return mreply_content;
    }
    public void setreply_content(String value) {
        this.mreply_content = value;
    }
    public String getreply_time() {
        return mreply_time;
    }
    public void setreply_time(String value) {
        this.mreply_time = value;
    }
}
