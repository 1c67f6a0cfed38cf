/*
 * Holds the settings screen's state as LiveData: the user and account read from UserPreferences,
 * Boolean events for logout, code sending, password change and account deletion, and one shared
 * error stream. The four network actions forward their arguments unchanged to the AuthRepository
 * singleton with an ApiCallback. A reply whose isSuccess() is true posts true to that action's own
 * event. A reply with isSuccess() false posts its message to errorLiveData, and a transport
 * failure posts its error string there too, so the error stream alone does not say which action
 * failed. The constructor loads the stored user data at once.
 */
package com.garrevan.Ysanalysis.ui.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.model.response.User;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.AuthRepository;
import com.garrevan.Ysanalysis.utils.LogUtils;

/**
 * 设置页面ViewModel
 * <p>
 * 负责管理设置页面的业务逻辑，包括基础设置和账号设置相关功能。
 * </p>
 * <p>功能：</p>
 * <ul>
 *   <li>[基础设置] 加载用户信息、退出登录</li>
 *   <li>[账号设置] 修改密码、注销账号</li>
 * </ul>
 */
public class SettingsViewModel extends ViewModel {

    private static final String TAG = "SettingsViewModel";

    // 用户信息LiveData
    private final MutableLiveData<User> userLiveData = new MutableLiveData<>();
    // 账户信息LiveData
    private final MutableLiveData<Account> accountLiveData = new MutableLiveData<>();

    // 退出登录事件
    private final MutableLiveData<Boolean> logoutEventLiveData = new MutableLiveData<>();

    // 发送验证码事件
    private final MutableLiveData<Boolean> sendCodeEventLiveData = new MutableLiveData<>();
    // 修改密码事件
    private final MutableLiveData<Boolean> changePasswordEventLiveData = new MutableLiveData<>();

    // 发送注销验证码事件
    private final MutableLiveData<Boolean> sendDeleteCodeEventLiveData = new MutableLiveData<>();
    // 注销账号事件
    private final MutableLiveData<Boolean> deleteAccountEventLiveData = new MutableLiveData<>();

    // 错误信息LiveData
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();

    // 认证仓库
    private final AuthRepository authRepository;
    // 用户偏好设置
    private final UserPreferences userPreferences;

    /**
     * 构造函数
     */
    public SettingsViewModel() {
        authRepository = AuthRepository.getInstance();
        userPreferences = UserPreferences.getInstance();

        // 初始化加载用户数据
        loadUserData();
    }

    // ==================== LiveData Getter 方法 ====================

    public LiveData<User> getUserLiveData() {
        // Each getter returns a mutable field typed as LiveData, so observers can read and observe
        // but cannot post values themselves.
        return userLiveData;
    }

    public LiveData<Account> getAccountLiveData() {
        return accountLiveData;
    }

    public LiveData<Boolean> getLogoutEventLiveData() {
        return logoutEventLiveData;
    }

    public LiveData<Boolean> getSendCodeEventLiveData() {
        return sendCodeEventLiveData;
    }

    public LiveData<Boolean> getChangePasswordEventLiveData() {
        return changePasswordEventLiveData;
    }

    public LiveData<Boolean> getSendDeleteCodeEventLiveData() {
        return sendDeleteCodeEventLiveData;
    }

    public LiveData<Boolean> getDeleteAccountEventLiveData() {
        return deleteAccountEventLiveData;
    }

    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    // ==================== 业务方法 ====================

    /**
     * 加载用户数据
     * <p>从本地偏好设置读取用户信息和账户信息</p>
     */
    public void loadUserData() {
        // Null values are skipped rather than posted, so a missing stored user or account leaves
        // that LiveData at its previous value (unset on first load) instead of clearing it.
        // postValue hands delivery to the main thread, and if several posts happen before delivery
        // only the latest value reaches observers.
        User user = userPreferences.getUserInfo();
        if (user != null) {
            userLiveData.postValue(user);
        }
        Account account = userPreferences.getAccount();
        if (account != null) {
            accountLiveData.postValue(account);
        }
    }

    /**
     * 执行退出登录
     * <p>调用仓库退出登录后发送退出登录事件</p>
     */
    public void logout() {
        // No result is checked here: the event is posted as soon as the repository call returns,
        // so observers react only after the logout call has finished.
        authRepository.logout();
        logoutEventLiveData.postValue(true);
        LogUtils.d(TAG, "用户已退出登录");
    }

    /**
     * 发送修改密码验证码
     *
     * @param phone 手机号码
     */
    public void sendChangePasswordCode(String phone) {
        // postValue is used in every callback so delivery reaches the main thread whichever thread
        // the repository invokes the callback on.
        authRepository.sendChangePasswordCode(phone, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                // A delivered reply can still be a business failure; only isSuccess() true counts
                // as success, otherwise the server's message is what the screen shows.
                if (response.isSuccess()) {
                    sendCodeEventLiveData.postValue(true);
                    LogUtils.d(TAG, "验证码发送成功");
                } else {
                    errorLiveData.postValue(response.getMessage());
                    LogUtils.e(TAG, "验证码发送失败: " + response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                // onFailure covers requests that produced no usable reply; its text goes to the
                // same errorLiveData as server messages.
                errorLiveData.postValue(error);
                LogUtils.e(TAG, "验证码发送失败: " + error);
            }
        });
    }

    /**
     * 修改密码
     *
     * @param phone       手机号码
     * @param code        验证码
     * @param newPassword 新密码
     */
    public void changePassword(String phone, String code, String newPassword) {
        // No local validation of phone, code or password happens here; the server's reply decides
        // success or failure.
        authRepository.changePassword(phone, code, newPassword, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (response.isSuccess()) {
                    changePasswordEventLiveData.postValue(true);
                    LogUtils.d(TAG, "密码修改成功");
                } else {
                    errorLiveData.postValue(response.getMessage());
                    LogUtils.e(TAG, "密码修改失败: " + response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                errorLiveData.postValue(error);
                LogUtils.e(TAG, "密码修改失败: " + error);
            }
        });
    }

    /**
     * 发送注销账号验证码
     *
     * @param phone 手机号码
     */
    public void sendDeleteAccountCode(String phone) {
        // Deletion codes have their own event, separate from sendCodeEventLiveData, so the screen
        // can tell which code request succeeded.
        authRepository.sendDeleteAccountCode(phone, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (response.isSuccess()) {
                    sendDeleteCodeEventLiveData.postValue(true);
                    LogUtils.d(TAG, "注销验证码发送成功");
                } else {
                    errorLiveData.postValue(response.getMessage());
                    LogUtils.e(TAG, "注销验证码发送失败: " + response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                errorLiveData.postValue(error);
                LogUtils.e(TAG, "注销验证码发送失败: " + error);
            }
        });
    }

    /**
     * 注销账号
     *
     * @param phone 手机号码
     * @param code  验证码
     */
    public void deleteAccount(String phone, String code) {
        authRepository.deleteAccount(phone, code, new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (response.isSuccess()) {
                    // 注销成功后自动退出登录
                    authRepository.logout();
                    deleteAccountEventLiveData.postValue(true);
                    LogUtils.d(TAG, "账号注销成功，已退出登录");
                } else {
                    errorLiveData.postValue(response.getMessage());
                    LogUtils.e(TAG, "账号注销失败: " + response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                errorLiveData.postValue(error);
                LogUtils.e(TAG, "账号注销失败: " + error);
            }
        });
    }
}
