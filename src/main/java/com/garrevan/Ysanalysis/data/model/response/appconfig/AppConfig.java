/*
 * App-wide configuration held as a single object: banner slideshows, a rule list, version
 * controls, a review flag, the home-page popup, an nsig string and a parse limit. Each field maps
 * to a JSON key of the same name. The class only stores and returns these values, with no checks
 * and no defaults beyond Java's own.
 */
package com.garrevan.Ysanalysis.data.model.response.appconfig;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * File Description: App配置总模型
 */
public class AppConfig {

    /**
     * 轮播图列表
     */
    @SerializedName("slideshows")
    private List<SlideShow> slideshows;

    /**
     * 规则列表
     */
    @SerializedName("rules")
    private List<AppRule> rules;

    /**
     * 版本控制
     */
    @SerializedName("versionControls")
    private VersionControls versionControls;

    /**
     * 是否审核中
     */
    @SerializedName("reviewStatus")
    private boolean reviewStatus;

    /**
     * 首页弹窗
     */
    @SerializedName("homePagePopupWindow")
    private HomePagePopupWindow homePagePopupWindow;

    /**
     * 签名加密
     */
    @SerializedName("nsig")
    private String nsig;

    /**
     * 解析次数
     */
    @SerializedName("limit")
    private String limit;

    /**
     * Returns the live list, so any change made through it also changes this config.
     */
    public List<SlideShow> getSlideshows() {
        return slideshows;
    }

    public void setSlideshows(List<SlideShow> slideshows) {
        this.slideshows = slideshows;
    }

    public List<AppRule> getRules() {
        return rules;
    }

    public void setRules(List<AppRule> rules) {
        this.rules = rules;
    }

    public VersionControls getVersionControls() {
        return versionControls;
    }

    public void setVersionControls(VersionControls versionControls) {
        this.versionControls = versionControls;
    }

    /**
     * reviewStatus is a primitive boolean, so it reads false when never set, while the object and
     * list fields read null in that case.
     */
    public boolean isReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(boolean reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public HomePagePopupWindow getHomePagePopupWindow() {
        return homePagePopupWindow;
    }

    public void setHomePagePopupWindow(HomePagePopupWindow homePagePopupWindow) {
        this.homePagePopupWindow = homePagePopupWindow;
    }

    /**
     * Returned exactly as stored; this class neither computes nor verifies the value.
     */
    public String getNsig() {
        return nsig;
    }

    public void setNsig(String nsig) {
        this.nsig = nsig;
    }

    /**
     * limit is kept as a string, so any numeric use has to parse it and handle null or non-numeric
     * text.
     */
    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
