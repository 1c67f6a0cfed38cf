package com.garrevan.Ysanalysis.data.repository;

import com.garrevan.Ysanalysis.data.model.response.SignIn;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;

/**
 * 签到仓库
 */
public class SignInRepository {

    private static volatile SignInRepository instance;

    private SignInRepository() {
    }

    public static SignInRepository getInstance() {
        if (instance == null) {
            synchronized (SignInRepository.class) {
                if (instance == null) {
                    instance = new SignInRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取签到信息（7天签到列表、已签天数）
     */
    public void getSignInInfo(ApiCallback<SignIn> callback) {
        ApiCalls.enqueue(RetrofitClient.getApiService().getSignInInfo(), callback);
    }

    /**
     * 今日签到
     */
    public void doSignIn(ApiCallback<String> callback) {
        ApiCalls.enqueue(RetrofitClient.getApiService().doSignIn(), callback);
    }
}
