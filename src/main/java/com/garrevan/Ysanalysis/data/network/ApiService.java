package com.garrevan.Ysanalysis.data.network;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;

import retrofit2.Call;
import retrofit2.http.GET;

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
}
