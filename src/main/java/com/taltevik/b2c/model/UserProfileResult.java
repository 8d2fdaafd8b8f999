/*
 * Mutable holder for the profile data, with a plain getter and setter for each field, so a caller
 * can edit a copy field by field. Every field is a raw string: nothing here parses the birthday or
 * checks the sex code, and displayName is stored on its own rather than worked out from username
 * or nickname.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;

/**
 * 个人信息（接口返回的 data）；sex "0" 男，"1" 女
 */
public class UserProfileResult implements Serializable {
    private String avatar;
    private String username;
    private String nickname;
    private String displayName;
    /**
     * setSex stores any string unchanged; nothing limits it to the two codes.
     */
    private String sex;
    private String birthday;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
