/*
 * Wraps the auth repository's callback API in LiveData streams that the login screens observe.
 * Each action raises the shared loading flag and calls the repository. Either callback then lowers
 * the flag and posts a Result or WeChatLoginResult to that flow's stream. A response whose
 * isSuccess() is false and an onFailure both become errors, carrying the server message or the
 * failure text. WeChat login and phone binding run in two steps: loginByWeChat stores a unionid
 * when the returned user has no id, and sendBindMobileCode and bindMobile refuse to run until it
 * is set. clearLiveData resets every result stream and the stored unionid.
 */
package com.garrevan.Ysanalysis.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.response.User;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.AuthRepository;

/**
 * 登录ViewModel，处理登录/重置密码/微信登录
 */
public class LoginViewModel extends androidx.lifecycle.ViewModel {

    private static final String TAG = "LoginViewModel";

    /**
     * Obtained once from AuthRepository.getInstance() in the constructor and used by every action
     * below.
     */
    private final AuthRepository authRepository;

    // 发送验证码状态
    private final MutableLiveData<Result<Void>> sendCodeResult = new MutableLiveData<>();

    // 登录状态
    private final MutableLiveData<Result<User>> loginResult = new MutableLiveData<>();

    // 重置密码状态
    private final MutableLiveData<Result<Void>> resetPasswordResult = new MutableLiveData<>();

    // 加载状态
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    
    // 微信登录状态
    private final MutableLiveData<WeChatLoginResult> weChatLoginResult = new MutableLiveData<>();
    
    // 绑定手机号状态
    private final MutableLiveData<Result<User>> bindMobileResult = new MutableLiveData<>();
    
    // 暂存的unionid（微信登录时获取）
    private String pendingUnionid;

    public LoginViewModel() {
        authRepository = AuthRepository.getInstance();
    }

    public LiveData<Result<Void>> getSendCodeResult() {
        // sendSmsCode, sendResetPasswordCode and sendBindMobileCode all post here, so an observer
        // cannot tell which of them produced a value; a success carries null data.
        return sendCodeResult;
    }

    public MutableLiveData<Result<User>> getLoginResult() {
        // Both loginBySms and loginByPassword post here, so one observer handles both login modes.
        return loginResult;
    }

    public LiveData<Result<Void>> getResetPasswordResult() {
        return resetPasswordResult;
    }

    public LiveData<Boolean> getLoading() {
        // Starts false and is a single flag for every request, so when requests overlap the first
        // one to finish sets it back to false while the others are still pending.
        return loading;
    }

    /**
     * 发送短信验证码
     */
    public void sendSmsCode(String mobile) {
        // Loading is raised before the call and lowered first in each callback, ahead of the
        // result, so loading observers are told it is false before result observers run.
        loading.setValue(true);
        authRepository.sendSmsCode(mobile, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                loading.setValue(false);
                // A rejected response and an onFailure both end as Result.error, using
                // response.getMessage() here and the failure text in onFailure.
                if (response.isSuccess()) {
                    // Void result: success(null) only signals that the code was sent.
                    sendCodeResult.setValue(Result.success(null));
                } else {
                    sendCodeResult.setValue(Result.error(response.getMessage()));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loading.setValue(false);
                sendCodeResult.setValue(Result.error(errorMsg));
            }
        });
    }

    /**
     * 短信验证码登录
     */
    public void loginBySms(String mobile, String code) {
        loading.setValue(true);
        authRepository.loginBySms(mobile, code, new ApiCallback<User>() {
            @Override
            public void onSuccess(BaseResponse<User> response) {
                loading.setValue(false);
                if (response.isSuccess()) {
                    // getData() is posted as is, so a success whose data is null still reaches
                    // observers as a success.
                    loginResult.setValue(Result.success(response.getData()));
                } else {
                    loginResult.setValue(Result.error(response.getMessage()));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loading.setValue(false);
                loginResult.setValue(Result.error(errorMsg));
            }
        });
    }

    /**
     * 密码登录
     */
    public void loginByPassword(String mobile, String password) {
        loading.setValue(true);
        authRepository.loginByPassword(mobile, password, new ApiCallback<User>() {
            @Override
            public void onSuccess(BaseResponse<User> response) {
                loading.setValue(false);
                if (response.isSuccess()) {
                    loginResult.setValue(Result.success(response.getData()));
                } else {
                    loginResult.setValue(Result.error(response.getMessage()));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loading.setValue(false);
                loginResult.setValue(Result.error(errorMsg));
            }
        });
    }

    /**
     * 发送重置密码验证码
     */
    public void sendResetPasswordCode(String mobile) {
        loading.setValue(true);
        // Reports to sendCodeResult rather than a reset-specific stream, so its outcome arrives on
        // the same stream as sendSmsCode.
        authRepository.sendResetPasswordCode(mobile, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                loading.setValue(false);
                if (response.isSuccess()) {
                    sendCodeResult.setValue(Result.success(null));
                } else {
                    sendCodeResult.setValue(Result.error(response.getMessage()));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loading.setValue(false);
                sendCodeResult.setValue(Result.error(errorMsg));
            }
        });
    }

    /**
     * 重置密码
     */
    public void resetPassword(String mobile, String code, String password) {
        loading.setValue(true);
        authRepository.resetPassword(mobile, code, password, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                loading.setValue(false);
                if (response.isSuccess()) {
                    // Only resetPassword writes to resetPasswordResult; a success carries no data.
                    resetPasswordResult.setValue(Result.success(null));
                } else {
                    resetPasswordResult.setValue(Result.error(response.getMessage()));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loading.setValue(false);
                resetPasswordResult.setValue(Result.error(errorMsg));
            }
        });
    }

    /**
     * 登出
     */
    public void logout() {
        // Only delegates; none of the LiveData streams or the stored unionid are reset here.
        authRepository.logout();
    }

    /**
     * 检查登录状态
     */
    public boolean isLogin() {
        return authRepository.isLogin();
    }

    /**
     * 清除登录页面的所有LiveData数据
     * 在Dialog显示时调用，避免上一次的结果影响新的状态
     * 注意：setValue会立即更新，不会受生命周期影响
     */
    public void clearLiveData() {
        // Each stream is set to null rather than left with its last value, so observers receive
        // null first and must treat null as no result yet.
        sendCodeResult.setValue(null);
        loginResult.setValue(null);
        resetPasswordResult.setValue(null);
        weChatLoginResult.setValue(null);
        bindMobileResult.setValue(null);
        // Dropping the unionid means a bind started earlier cannot continue; WeChat login has to
        // run again before binding.
        pendingUnionid = null;
    }

    public LiveData<WeChatLoginResult> getWeChatLoginResult() {
        return weChatLoginResult;
    }

    public LiveData<Result<User>> getBindMobileResult() {
        return bindMobileResult;
    }

    /**
     * 微信登录状态枚举
     */
    public enum WeChatLoginState {
        /** 已绑定，登录成功 */
        BOUND,
        /** 未绑定，需要绑定手机号 */
        NEED_BIND,
        /** 登录失败 */
        ERROR
    }

    /**
     * 微信登录结果
     */
    public static class WeChatLoginResult {
        /**
         * As built in loginByWeChat, state is always set, user only for BOUND, unionid only for
         * NEED_BIND, and both are null for ERROR.
         */
        private final WeChatLoginState state;
        private final User user;
        private final String unionid;

        public WeChatLoginResult(WeChatLoginState state, User user, String unionid) {
            this.state = state;
            this.user = user;
            this.unionid = unionid;
        }

        public WeChatLoginState getState() { return state; }
        public User getUser() { return user; }
        public String getUnionid() { return unionid; }
    }

    /**
     * 通用结果类
     */
    public static class Result<T> {
        /**
         * The constructor is private, so only the two factories create instances: success() leaves
         * errorMsg null and error() leaves data null.
         */
        private final boolean success;
        private final T data;
        private final String errorMsg;

        private Result(boolean success, T data, String errorMsg) {
            this.success = success;
            this.data = data;
            this.errorMsg = errorMsg;
        }

        /**
         * Void flows pass null here, so a success with null data is normal.
         */
        public static <T> Result<T> success(T data) {
            return new Result<>(true, data, null);
        }

        public static <T> Result<T> error(String errorMsg) {
            return new Result<>(false, null, errorMsg);
        }

        public boolean isSuccess() {
            return success;
        }

        public T getData() {
            return data;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }

    /**
     * 微信登录
     * @param code 微信授权码
     */
    public void loginByWeChat(String code) {
        loading.setValue(true);
        authRepository.loginByWeChat(code, new ApiCallback<User>() {
            @Override
            public void onSuccess(BaseResponse<User> response) {
                loading.setValue(false);
                if (response.isSuccess()) {
                    User user = response.getData();
                    // A non-null id wins even when a unionid is also present. A user with an id
                    // and a unionid gives BOUND. A user with no id but unionid "u" gives NEED_BIND
                    // and stores "u". A null user, or one with neither field, gives ERROR.
                    if (user != null && user.getId() != null) {
                        // 已绑定手机号，登录成功
                        weChatLoginResult.setValue(new WeChatLoginResult(
                                WeChatLoginState.BOUND, user, null));
                    } else if (user != null && user.getUnionid() != null) {
                        // 未绑定手机号，需要绑定
                        pendingUnionid = user.getUnionid();
                        weChatLoginResult.setValue(new WeChatLoginResult(
                                WeChatLoginState.NEED_BIND, null, user.getUnionid()));
                    } else {
                        weChatLoginResult.setValue(new WeChatLoginResult(
                                WeChatLoginState.ERROR, null, null));
                    }
                } else {
                    // A rejected response and a transport failure both give a bare ERROR. Neither
                    // the response message nor errorMsg is passed on, so the observer learns only
                    // that login failed.
                    weChatLoginResult.setValue(new WeChatLoginResult(
                            WeChatLoginState.ERROR, null, null));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loading.setValue(false);
                weChatLoginResult.setValue(new WeChatLoginResult(
                        WeChatLoginState.ERROR, null, null));
            }
        });
    }

    /**
     * 发送绑定手机号验证码
     * @param mobile 手机号
     */
    public void sendBindMobileCode(String mobile) {
        // A unionid exists only after a NEED_BIND result and is removed by clearLiveData or a
        // successful bind. Without it the request is refused without touching loading or the
        // repository, and the error goes to the shared sendCodeResult.
        if (pendingUnionid == null) {
            sendCodeResult.setValue(Result.error("微信登录状态异常,请重新登录"));
            return;
        }
        loading.setValue(true);
        // pendingUnionid is read at call time and sent along with the mobile number.
        authRepository.sendBindMobileCode(mobile, pendingUnionid, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                loading.setValue(false);
                if (response.isSuccess()) {
                    sendCodeResult.setValue(Result.success(null));
                } else {
                    sendCodeResult.setValue(Result.error(response.getMessage()));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loading.setValue(false);
                sendCodeResult.setValue(Result.error(errorMsg));
            }
        });
    }

    /**
     * 绑定手机号并完成登录
     * @param mobile 手机号
     * @param code 验证码
     */
    public void bindMobile(String mobile, String code) {
        // Same guard as sendBindMobileCode, but the error is posted to bindMobileResult.
        if (pendingUnionid == null) {
            bindMobileResult.setValue(Result.error("微信登录状态异常,请重新登录"));
            return;
        }
        loading.setValue(true);
        authRepository.bindMobile(mobile, code, pendingUnionid, new ApiCallback<User>() {
            @Override
            public void onSuccess(BaseResponse<User> response) {
                loading.setValue(false);
                if (response.isSuccess()) {
                    bindMobileResult.setValue(Result.success(response.getData()));
                    // Cleared only on success, so a failed bind can be retried with the same
                    // unionid, while a second bind after success hits the null guard above.
                    pendingUnionid = null; // 清除暂存的unionid
                } else {
                    bindMobileResult.setValue(Result.error(response.getMessage()));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loading.setValue(false);
                bindMobileResult.setValue(Result.error(errorMsg));
            }
        });
    }
}
