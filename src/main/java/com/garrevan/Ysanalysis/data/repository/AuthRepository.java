/*
 * Wraps the account endpoints of ApiService: SMS and password login, WeChat login with phone
 * binding, password reset and change, account deletion and fetching the user's entitlements. Each
 * method enqueues a Retrofit call and reports back through ApiCallback. The login, binding and
 * account methods also write the returned token, user or account into the shared UserPreferences
 * before calling onSuccess, so the callback already sees the stored state. onSuccess gets any
 * HTTP-successful reply with a body, even when the wrapper's isSuccess() is false, so callers must
 * check it; onFailure gets either a status-code message or NetworkHelper's text for a thrown
 * error.
 */
package com.garrevan.Ysanalysis.data.repository;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.model.request.BindMobileRequest;
import com.garrevan.Ysanalysis.data.model.request.LoginRequest;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.model.response.User;
import com.garrevan.Ysanalysis.data.network.ApiService;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.helper.NetworkHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 认证仓库
 */
public class AuthRepository {

    private static final String TAG = "AuthRepository";
    private final ApiService apiService;
    private final UserPreferences userPreferences;
    /**
     * Lazily created single instance; volatile makes the double-checked locking in getInstance
     * hand other threads a fully constructed object.
     */
    private static volatile AuthRepository instance;


    /**
     * Private so getInstance is the only way to obtain one; the ApiService and preferences are
     * fetched once here and reused by every call.
     */
    private AuthRepository() {
        this.apiService = RetrofitClient.getApiService();
        this.userPreferences = UserPreferences.getInstance();
    }

    public static AuthRepository getInstance() {
        // The outer null check skips locking once the instance exists; the inner one, inside the
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (AuthRepository.class) {
                if (instance == null) {
                    instance = new AuthRepository();
                }
            }
        }
        return instance;
    }


    /**
     * 发送短信验证码
     */
    public void sendSmsCode(String phone, ApiCallback<String> callback) {
        // The send-code body is built from the phone alone; the reply wrapper goes to the caller
        // untouched, whatever its own success flag says.
        LoginRequest request = LoginRequest.createSendCodeRequest(phone);

        // enqueue runs the call asynchronously, so this method returns at once and the result
        // arrives only through the callback.
        apiService.sendSmsLoginCode(request).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    // An HTTP error or an empty body becomes a message carrying the status code,
                    // e.g. a 500 reply gives 请求失败: 500.
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                // Thrown errors such as timeouts or a missing connection land here; NetworkHelper
                // turns the Throwable into the text passed to the caller.
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 手机验证码登录
     */
    public void loginBySms(String phone, String verifyCode, ApiCallback<User> callback) {
        // The login body carries phone and code; the reply is typed as a User that also holds the
        // token.
        LoginRequest request = LoginRequest.createSmsLogin(phone, verifyCode);

        apiService.loginBySms(request).enqueue(new Callback<BaseResponse<User>>() {
            @Override
            public void onResponse(Call<BaseResponse<User>> call, Response<BaseResponse<User>> response) {
                // Logged before any check, so failed replies appear in the log too.
                LogUtils.d(TAG,"response.body(): " + response.body());
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse<User> baseResponse = response.body();
                    // Local state is written only when the wrapper reports success and data is
                    // present; otherwise nothing is stored but onSuccess still runs below.
                    if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                        User user = baseResponse.getData();
                        // 登录成功，保存用户信息和token
                        User newUser = new User();
                        newUser.setId(user.getId());
                        newUser.setNickname(user.getNickname());
                        newUser.setToken(user.getToken());
                        newUser.setUnionid(user.getUnionid());
                        newUser.setMobilePhone(user.getMobilePhone());
                        newUser.setAreaCode(user.getAreaCode());

                        // The token is passed as its own argument and also inside newUser; saving
                        // happens before onSuccess so the callback sees the logged-in state.
                        userPreferences.saveLoginData(user.getToken(), newUser);
                        LogUtils.d(TAG, "短信登录成功,已保存到本地");
                    }
                    callback.onSuccess(baseResponse);
                } else {
                    // Only the HTTP status goes into the message; any error body is not read.
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<User>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 密码登录
     */
    public void loginByPassword(String phone, String password, ApiCallback<User> callback) {
        // Same flow as loginBySms, but the body carries the password instead of a verification
        // code.
        LoginRequest request = LoginRequest.createPasswordLogin(phone, password);

        apiService.loginByPassword(request).enqueue(new Callback<BaseResponse<User>>() {
            @Override
            public void onResponse(Call<BaseResponse<User>> call, Response<BaseResponse<User>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse<User> baseResponse = response.body();
                    if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                        User user = baseResponse.getData();
                        // 登录成功，保存用户信息和token
                        User newUser = new User();
                        newUser.setId(user.getId());
                        newUser.setNickname(user.getNickname());
                        newUser.setToken(user.getToken());
                        newUser.setUnionid(user.getUnionid());
                        newUser.setMobilePhone(user.getMobilePhone());
                        newUser.setAreaCode(user.getAreaCode());

                        // Stored before onSuccess runs, using the same six-field copy as the SMS
                        // login.
                        userPreferences.saveLoginData(user.getToken(), newUser);
                        LogUtils.d(TAG, "密码登录成功,已保存到本地");
                    }
                    callback.onSuccess(baseResponse);
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<User>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }




    /**
     * 发送重置密码验证码
     */
    public void sendResetPasswordCode(String phone, ApiCallback<String> callback) {
        // The reset, change-password and delete-account codes are all requested with this same
        // ResetPasswordRequest send-code body; only the endpoint differs.
        com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest request =
                com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest.createSendCodeRequest(phone);

        apiService.sendResetPasswordCode(request).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 重置密码
     */
    public void resetPassword(String phone, String verifyCode, String newPassword, ApiCallback<String> callback) {
        // Phone, code and new password go in one body; the reply is passed through and local login
        // data is not touched.
        com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest request =
                com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest.createResetRequest(
                        phone, verifyCode, newPassword);

        apiService.resetPassword(request).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Only clears the locally stored user data; no request is sent to the server.
        userPreferences.clearUserData();
        LogUtils.d(TAG, "退出登录成功");
    }

    /**
     * 是否已登录
     */
    public boolean isLogin() {
        // Delegates to UserPreferences; no network check is made.
        return userPreferences.isLogin();
    }

    /**
     * 获取token
     */
    public String getToken() {
        // Returns the token held by UserPreferences, the same source the header interceptor reads
        // for Access-Token.
        return userPreferences.getToken();
    }


    /**
     * 获取用户权益
     */
    public void fetchAccount(ApiCallback<Account> callback) {
        // Takes no arguments; a successful reply with data is stored via saveAccount before
        // onSuccess, and any other HTTP-successful reply is passed on without storing.
        apiService.getAccount().enqueue(new Callback<BaseResponse<Account>>() {
            @Override
            public void onResponse(Call<BaseResponse<Account>> call, Response<BaseResponse<Account>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse<Account> baseResponse = response.body();
                    if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                        Account account = baseResponse.getData();
                        userPreferences.saveAccount(account);
                        LogUtils.d(TAG, "获取用户权益成功");
                    }
                    callback.onSuccess(baseResponse);
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Account>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 发送修改密码验证码
     */
    public void sendChangePasswordCode(String phone, ApiCallback<String> callback) {
        com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest request =
                com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest.createSendCodeRequest(phone);

        // Shares the send-code body with sendResetPasswordCode and sendDeleteAccountCode but
        // targets the change-password endpoint.
        apiService.sendChangePasswordCode(request).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 修改密码
     */
    public void changePassword(String phone, String verifyCode, String newPassword, ApiCallback<String> callback) {
        // Built with the same createResetRequest factory as resetPassword; only the endpoint
        // called differs.
        com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest request =
                com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest.createResetRequest(
                        phone, verifyCode, newPassword);

        apiService.changePassword(request).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 发送删除账号验证码
     */
    public void sendDeleteAccountCode(String phone, ApiCallback<String> callback) {
        // Same send-code body as the other verification flows, sent to the delete-account
        // endpoint.
        com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest request =
                com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest.createSendCodeRequest(phone);

        apiService.sendDeleteAccountCode(request).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 删除账号
     */
    public void deleteAccount(String phone, String verifyCode, ApiCallback<String> callback) {
        // Built by hand instead of with a factory: phone, a fixed +86 area code and the code, with
        // no password. This method does not clear stored login data; within this class only logout
        // does that.
        com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest request =
                new com.garrevan.Ysanalysis.data.model.request.ResetPasswordRequest();
        request.setMobilePhone(phone);
        request.setAreaCode("+86");
        request.setVerifyCode(verifyCode);

        apiService.deleteAccount(request).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }


    /*============================== 微信管理 ==============================*/


    /**
     * 微信登录
     */
    public void loginByWeChat(String code, ApiCallback<User> callback) {

        // The WeChat authorization code is handed straight to the endpoint, with no request object
        // built.
        apiService.loginByWeChat(code).enqueue(new Callback<BaseResponse<User>>() {

            @Override
            public void onResponse(Call<BaseResponse<User>> call, Response<BaseResponse<User>> response) {
                LogUtils.d(TAG, "微信登录响应: " + response.body());
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse<User> baseResponse = response.body();
                    if (baseResponse.isSuccess()) {
                        // Unlike the other logins, the whole User is stored as returned, and only
                        // when it carries an id; a user without an id is left unstored and is
                        // still passed to onSuccess.
                        User userData = baseResponse.getData();

                        // 检查用户是否已完成注册（有ID）
                        if (userData != null && userData.getId() != null) {
                            // 注册成功，保存用户信息和token
                            userPreferences.saveLoginData(userData.getToken(), userData);
                            LogUtils.d(TAG, "微信登录成功,已保存到本地");
                        } else {
                            LogUtils.d(TAG, "微信登录成功,但需要绑定手机号");
                        }
                    }
                    // Runs even when isSuccess() is false or the user lacks an id, so the caller
                    // tells apart logged in, needs a bound phone, and error.
                    callback.onSuccess(baseResponse);
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<User>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 发送绑定手机验证码
     */
    public void sendBindMobileCode(String phone, String unionid, ApiCallback<String> callback) {
        // The area code is fixed to +86, and the unionid is sent along with the phone number.
        BindMobileRequest request = BindMobileRequest.createSendCodeRequest(phone, "+86", unionid);

        apiService.sendBindMobileCode(request).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void bindMobile(String phone, String verifyCode, String unionid, ApiCallback<User> callback) {
        // Same fixed +86 area code plus the code and unionid; on success the returned User is
        // stored whole, as in the WeChat login, before onSuccess.
        BindMobileRequest request = BindMobileRequest.createBindRequest(phone, "+86", verifyCode, unionid);

        apiService.bindMobile(request).enqueue(new Callback<BaseResponse<User>>() {
            @Override
            public void onResponse(Call<BaseResponse<User>> call, Response<BaseResponse<User>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseResponse<User> baseResponse = response.body();
                    if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                        User user = baseResponse.getData();
                        // 绑定成功，保存用户信息和token
                        userPreferences.saveLoginData(user.getToken(), user);
                        LogUtils.d(TAG, "绑定手机号成功,已保存到本地");
                    }
                    callback.onSuccess(baseResponse);
                } else {
                    callback.onFailure("请求失败: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<User>> call, Throwable t) {
                String errorMsg = NetworkHelper.handleException(t);
                callback.onFailure(errorMsg);
            }
        });
    }
}
