/*
 * Holds one contact: its id, the id of the user it belongs to, name, department, a numeric type
 * with its display text, phone number and notes. Every field is public and also has a get/set pair
 * named after it, so reading either way gives the same value. Being Serializable with a fixed
 * serialVersionUID, stored copies can be read back after the class changes.
 */
package cm.hetao.anlubao.entity;

import java.io.Serializable;

public class ContactInfo implements Serializable {
/**
 * 联系人信息类
 */
    private static final long serialVersionUID = -2430490586066811775L;
    public int id;
    public int user_id;
    public String name;
    public String department;
    /**
     * type is the numeric code; type_text is its text, kept separately and not derived from type
     * here.
     */
    public int type;
    public String type_text;
    public String tel;
    public String notes;

    public int getid() {
        return this.id;
    }

    public void setid(int value) {
        this.id = value;
    }

    public int getuser_id() {
        return this.user_id;
    }

    public void setuser_id(int value) {
        this.user_id = value;
    }

    public String getname() {
        return this.name;
    }

    public void setname(String value) {
        this.name = value;
    }

    public String getdepartment() {
        return this.department;
    }

    public void setdepartment(String value) {
        this.department = value;
    }

    public int gettype() {
        return this.type;
    }

    public void settype(int value) {
        this.type = value;
    }

    public String gettype_text() {
        return this.type_text;
    }

    public void settype_text(String value) {
        this.type_text = value;
    }

    public String gettel() {
        return this.tel;
    }

    public void settel(String value) {
        this.tel = value;
    }

    public String getnotes() {
        return this.notes;
    }

    public void setnotes(String value) {
        this.notes = value;
    }
}
