package com.garrevan.Ysanalysis.data.network;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.request.BindMobileRequest;
import com.garrevan.Ysanalysis.data.model.request.DeleteRecordRequest;
import com.garrevan.Ysanalysis.data.model.request.DownloadLogRequest;
import com.garrevan.Ysanalysis.data.model.request.ExtractRequest;
import com.garrevan.Ysanalysis.data.model.request.LoginRequest;
import com.garrevan.Ysanalysis.data.model.request.PageRequest;
import com.garrevan.Ysanalysis.data.model.request.PayOrderRequest;
import com.garrevan.Ysanalysis.data.model.request.PricingRequest;
import com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest;
import com.garrevan.Ysanalysis.data.model.request.ShareRequest;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.model.response.DownloadRecord;
import com.garrevan.Ysanalysis.data.model.response.PayOrderResponse;
import com.garrevan.Ysanalysis.data.model.response.Pricing;
import com.garrevan.Ysanalysis.data.model.response.ShareRecord;
import com.garrevan.Ysanalysis.data.model.response.SignIn;
import com.garrevan.Ysanalysis.data.model.response.User;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.mediamodel.MediaModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 接口定义
 */
public interface ApiService {

    /*============================== 配置 ==============================*/

    /**
     * 获取App配置
     */
    @GET("app/config")
    Call<BaseResponse<AppConfig>> getAppConfig();

    /*============================== 用户 ==============================*/

    /**
     * 获取用户权益
     */
    @GET("user/account")
    Call<BaseResponse<Account>> getAccount();

    @POST("user/sms/login/send")
    Call<BaseResponse<String>> sendSmsLoginCode(@Body LoginRequest request);

    @POST("user/login/sms")
    Call<BaseResponse<User>> loginBySms(@Body LoginRequest request);

    @POST("user/login/password")
    Call<BaseResponse<User>> loginByPassword(@Body LoginRequest request);

    @POST("user/password/reset/send")
    Call<BaseResponse<String>> sendResetPasswordCode(@Body ResetPasswordRequest request);

    @POST("user/password/reset")
    Call<BaseResponse<String>> resetPassword(@Body ResetPasswordRequest request);

    @POST("user/password/change/send")
    Call<BaseResponse<String>> sendChangePasswordCode(@Body ResetPasswordRequest request);

    @POST("user/password/change")
    Call<BaseResponse<String>> changePassword(@Body ResetPasswordRequest request);

    @POST("user/delete/send")
    Call<BaseResponse<String>> sendDeleteAccountCode(@Body ResetPasswordRequest request);

    @POST("user/delete")
    Call<BaseResponse<String>> deleteAccount(@Body ResetPasswordRequest request);

    /*============================== 微信 ==============================*/

    /**
     * 微信登录：用授权 code 换取用户（未绑定手机号时只返回 unionid）
     */
    @POST("user/login/wechat")
    Call<BaseResponse<User>> loginByWeChat(@Query("code") String code);

    @POST("user/bind/send")
    Call<BaseResponse<String>> sendBindMobileCode(@Body BindMobileRequest request);

    @POST("user/bind")
    Call<BaseResponse<User>> bindMobile(@Body BindMobileRequest request);

    /*============================== 会员 ==============================*/

    /**
     * 会员套餐列表
     */
    @POST("vip/pricing")
    Call<BaseResponse<List<Pricing>>> getPricingList(@Body PricingRequest request);

    /**
     * 创建支付订单（payType：0 支付宝，1 微信）
     */
    @POST("vip/order")
    Call<BaseResponse<PayOrderResponse>> createPayOrder(@Body PayOrderRequest request);

    /*============================== 签到 ==============================*/

    @GET("signin/info")
    Call<BaseResponse<SignIn>> getSignInInfo();

    @POST("signin/do")
    Call<BaseResponse<String>> doSignIn();

    /*============================== 分享 ==============================*/

    /**
     * 提交分享链接（待审核）
     */
    @POST("share/submit")
    Call<BaseResponse<String>> submitShare(@Body ShareRequest request);

    @POST("share/history")
    Call<BaseResponse<List<ShareRecord>>> getShareHistory(@Body PageRequest request);

    /*============================== 解析 / 下载记录 ==============================*/

    /**
     * 解析分享链接，返回可下载的资源
     */
    @POST("media/extract")
    Call<BaseResponse<MediaModel>> extractMultiMedia(@Body ExtractRequest request);

    /**
     * 上报下载日志
     */
    @POST("download/log")
    Call<BaseResponse<String>> uploadDownloadLog(@Body DownloadLogRequest request);

    /**
     * 下载记录（分页）
     */
    @POST("download/history")
    Call<BaseResponse<List<DownloadRecord>>> getDownloadHistory(@Body PageRequest request);

    /**
     * 删除下载记录
     */
    @POST("download/delete")
    Call<BaseResponse<String>> deleteDownloadRecord(@Body DeleteRecordRequest request);
}
