/*
 * Holds the profile that a provider login produced. LoginActivity serialises it with fastjson,
 * through these getters, into the body of the server login request. Fields stay null, and type and
 * sex stay 0, unless a flow sets them.
 */
package com.caldanix.luca.loginbase;

import java.io.Serializable;

public class Userbean implements Serializable {

    private String userId;
    private String username;
    private String userPhone;
    private String userEmail;
    private String headImage;
    /**
     * Every flow finishes by setting the device locale from CommonUtils here.
     */
    private String locale;
    /**
     * The provider's access or id token, or for Account Kit a hash computed from the user's own
     * JSON.
     */
    private String token;
    /**
     * Read from the GCM_PUSH_TOKEN setting, and empty when none is stored.
     */
    private String gcmToken;
    //1--> google,2-->facebook,3--> email,4-->phone,5-->wechat,6-->qq,7-->sina
    private int type;
    /**
     * Only the Google flow fills this, with the server auth code; other flows leave it null.
     */
    private Object other;
    //0未知，1男，2女
    private int sex;

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public Object getOther() {
        return other;
    }

    public void setOther(Object other) {
        this.other = other;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

}
