/*
 * Keeps one shared WeChat SDK IWXAPI that is created and registered on first use. It is then used
 * to check whether WeChat is installed, to send a snsapi_userinfo login request and to open a
 * customer-service chat. Login results come in through the handleLogin methods, which pass them to
 * the single stored callback, or drop them when none is set. The customer-service request is built
 * and sent by reflection, so a missing SDK class or member ends as false rather than a crash.
 */
package com.garrevan.Ysanalysis.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信集成工具类
 * 封装微信SDK的常用操作，提供微信登录、客服功能
 */
public class WeChatHelper {

    /**
     * 微信API实例
     */
    private static IWXAPI wxApi;
    
    /**
     * 登录回调接口
     */
    private static WeChatLoginCallback loginCallback;

    /**
     * 微信登录回调接口
     */
    public interface WeChatLoginCallback {
        void onSuccess(String code);
        void onCancel();
        void onFailure(int errorCode);
    }

    /**
     * 注册微信API
     * 首次调用时创建实例并注册到微信
     */
    public static IWXAPI registerWeChatAPI(Context context) {
        if (wxApi == null) {
            String appId = "YOUR_WECHAT_APP_ID";
            // The instance is built from the application context, because the static field
            // outlives any Activity passed in.
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
            // 将应用注册到微信
            wxApi.registerApp(appId);
        }
        return wxApi;
    }

    /**
     * 检查微信是否已安装
     */
    public static boolean isWeChatInstalled(Context context) {
        // Calling this also creates and registers the shared API if it does not exist yet.
        IWXAPI api = registerWeChatAPI(context);
        return api.isWXAppInstalled();
    }

    /**
     * 拉起微信登录
     */
    public static boolean launchWeChatLogin(Context context) {
        IWXAPI api = registerWeChatAPI(context);
        if (!api.isWXAppInstalled()) {
            return false;
        }

        // 构造微信登录请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; // 应用授权作用域
        // State is wechat_login_ followed by the current milliseconds, so requests sent at
        // different times carry different states.
        req.state = "wechat_login_" + System.currentTimeMillis(); // 用于保持请求和回调的状态

        // True means only that the request was handed to WeChat. The login outcome is not known at
        // this point.
        return api.sendReq(req);
    }

    /**
     * 获取微信API实例
     */
    public static IWXAPI getWXAPI() {
        // Null until registerWeChatAPI has run at least once.
        return wxApi;
    }

    /**
     * 设置登录回调
     */
    public static void setWeChatLoginCallback(WeChatLoginCallback callback) {
        // Holds one callback at a time. Setting a new one replaces the old, and null silences all
        // three handlers.
        loginCallback = callback;
    }
    
    /**
     * 处理登录成功回调
     */
    public static void handleLoginSuccess(String code) {
        // With no callback set, the code is dropped.
        if (loginCallback != null) {
            loginCallback.onSuccess(code);
        }
    }
    
    /**
     * 处理登录取消回调
     */
    public static void handleLoginCancel() {
        if (loginCallback != null) {
            loginCallback.onCancel();
        }
    }
    
    /**
     * 处理登录失败回调
     */
    public static void handleLoginFailure(int errorCode) {
        if (loginCallback != null) {
            loginCallback.onFailure(errorCode);
        }
    }

    /**
     * 检查微信版本是否支持客服功能
     * @param context 上下文
     * @return true表示支持，false表示不支持
     */
    public static boolean isSupportCustomerService(Context context) {
        IWXAPI api = registerWeChatAPI(context);
        if (!api.isWXAppInstalled()) {
            return false;
        }
        
        // 检查微信版本是否支持客服功能
        int supportApi = api.getWXAppSupportAPI();
        // Support is a plain numeric comparison. Any reported support level at or above this
        // threshold counts as supported.
        final int TIMELINE_SUPPORTED_VERSION = 0x26060500; // 637928704
        
        return supportApi >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * 拉起微信客服功能
     * 通过反射创建请求并调用sendReq
     * 
     * @param context 上下文
     * @param corpId 微信客服的企业ID
     * @param url 客服链接（以 https://work.weixin.qq.com/kfid/ 开头）
     * @return true表示成功拉起，false表示失败
     */
    public static boolean openCustomerService(Context context, String corpId, String url) {
        IWXAPI api = registerWeChatAPI(context);
        // This check also confirms WeChat is installed, so the API from the line above is usable.
        if (!isSupportCustomerService(context)) {
            return false;
        }

        if (corpId == null || corpId.isEmpty() || url == null || url.isEmpty()) {
            LogUtils.w("WeChatHelper", "企业ID或客服URL为空，无法拉起微信客服");
            return false;
        }

        try {
            // 使用反射创建WXOpenCustomerServiceChat.Req对象
            Class<?> reqClass = Class.forName("com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat$Req");
            // newInstance needs a public no-argument constructor. A missing class, field or method
            // throws and is caught below as false.
            Object req = reqClass.newInstance();
            
            // 设置corpId和url字段
            reqClass.getField("corpId").set(req, corpId);
            // The fields are set by their public names. sendReq is then looked up with BaseReq as
            // its parameter type, because getMethod matches the declared parameter types exactly.
            reqClass.getField("url").set(req, url);
            
            // 使用反射调用sendReq方法
            boolean success = (Boolean) api.getClass().getMethod("sendReq", 
                Class.forName("com.tencent.mm.opensdk.modelbase.BaseReq"))
                .invoke(api, req);
            
            // success is the Boolean returned by invoke, unboxed. Like launchWeChatLogin's result,
            // it only says whether WeChat accepted the request.
            LogUtils.d("WeChatHelper", "拉起微信客服 - corpId: " + corpId + ", url: " + url + ", result: " + success);
            return success;
        } catch (Exception e) {
            LogUtils.e("WeChatHelper", "拉起微信客服失败: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
