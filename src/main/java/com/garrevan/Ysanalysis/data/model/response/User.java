/*
 * Mutable Gson-mapped user profile returned by login, holding id, nickname, token, unionid, phone
 * and area code. UserPreferences stores it as JSON. The token inside it is separate from the token
 * key saved beside it, which saveLoginData takes as its own argument.
 */
package com.garrevan.Ysanalysis.data.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * File Description: 用户信息（登录接口返回）
 */
public class User {

    /**
     * Long, so an absent id is null rather than 0.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("token")
    private String token;

    /**
     * 微信 unionid，微信登录未绑定手机号时只有此字段
     */
    @SerializedName("unionid")
    private String unionid;

    @SerializedName("mobilePhone")
    private String mobilePhone;

    @SerializedName("areaCode")
    private String areaCode;

    public Long getId() {
        return id;
    }

    /**
     * Every field has a setter, so a cached copy can be edited and saved again through
     * UserPreferences.saveLoginData.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
