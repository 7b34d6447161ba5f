/*
 * Editable profile subset of address, birth, nick, personality and sex, using the same names and
 * types as those fields on AccountModel, with plain accessors.
 */
package com.lanvevio.master.models.account;

public class ModifyInfoModel {
    private String addr;// 地址
    private String birth;// 生日
    private String nick;// 昵称
    private String personality;
    /**
     * sex is an int, so an update built without setSex carries 0 rather than an absent value.
     */
    private int sex;// 性别

    public String getAddr() {
        return addr;
    }

    public String getBirth() {
        return birth;
    }

    public String getNick() {
        return nick;
    }

    public String getPersonality() {
        return personality;
    }

    public int getSex() {
        return sex;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
