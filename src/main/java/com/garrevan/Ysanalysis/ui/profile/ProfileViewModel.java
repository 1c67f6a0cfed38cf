/*
 * Holds profile-screen data in LiveData and fills it from two sources: the cached user and account
 * in UserPreferences, then a network fetch of the account through AuthRepository. Login state is
 * never stored here; each check asks the repository. loadUserData publishes cached values with
 * setValue and must therefore run on the main thread. The fetch callbacks use postValue, so they
 * may run on any thread, and a fetched account replaces the cached one once delivered. Errors and
 * the loading flag are exposed as separate LiveData.
 */
package com.garrevan.Ysanalysis.ui.profile;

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
 * 个人中心ViewModel
 * 负责管理个人中心页面的数据和业务逻辑
 */
public class ProfileViewModel extends ViewModel {
    private static final String TAG = "ProfileViewModel";
    
    // 数据
    private final MutableLiveData<Account> accountLiveData = new MutableLiveData<>();
    private final MutableLiveData<User> userLiveData = new MutableLiveData<>();
    
    // 状态
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    
    // 仓库
    private final AuthRepository authRepository;
    private final UserPreferences userPreferences;
    
    public ProfileViewModel() {
        // A no-argument constructor lets ViewModelProvider create this class without a factory;
        // dependencies come from the two shared instances.
        this.authRepository = AuthRepository.getInstance();
        this.userPreferences = UserPreferences.getInstance();
    }
    
    /**
     * 获取账户信息
     * @return Account LiveData
     */
    public LiveData<Account> getAccountLiveData() {
        return accountLiveData;
    }
    
    /**
     * 获取用户信息
     * @return User LiveData
     */
    public LiveData<User> getUserLiveData() {
        return userLiveData;
    }
    
    /**
     * 获取错误信息
     * @return 错误信息 LiveData
     */
    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }
    
    /**
     * 获取加载状态
     * @return 加载状态 LiveData
     */
    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }
    
    /**
     * 检查用户是否已登录
     * @return true表示已登录，false表示未登录
     */
    public boolean isLogin() {
        return authRepository.isLogin();
    }
    
    /**
     * 加载用户数据
     * 如果用户已登录，先加载本地数据，再从API获取最新数据
     */
    public void loadUserData() {
        // This repeats the caller's check so the method is safe to call directly on a logged-out
        // session.
        if (!isLogin()) {
            LogUtils.d(TAG, "用户未登录，跳过加载");
            return;
        }
        
        // 先从本地获取数据
        loadLocalUserData();
        
        // 从API获取最新数据
        loadAccountInfo();
    }
    
    /**
     * 从本地加载用户数据
     */
    private void loadLocalUserData() {
        // 获取用户信息
        User userInfo = userPreferences.getUserInfo();
        if (userInfo != null) {
            // A null cached value is not published, so observers keep whatever they last received.
            userLiveData.setValue(userInfo);
        }
        
        // 获取账户信息
        Account account = userPreferences.getAccount();
        if (account != null) {
            accountLiveData.setValue(account);
        }
    }
    
    /**
     * 从API加载账户信息
     * 调用 AuthRepository 的 fetchAccount 方法
     */
    public void loadAccountInfo() {
        if (!isLogin()) {
            LogUtils.d(TAG, "用户未登录，跳过权益拉取");
            return;
        }
        
        // setValue requires the main thread, so loadAccountInfo must be called from it.
        loadingLiveData.setValue(true);
        
        // 调用 AuthRepository 的 fetchAccount 方法
        authRepository.fetchAccount(new ApiCallback<Account>() {
            @Override
            public void onSuccess(BaseResponse<Account> response) {
                // The loading flag is cleared before the result is examined, on both the success
                // and the failure path.
                loadingLiveData.postValue(false);
                
                // The fetch counts as a success only if the response is non-null, reports success
                // and carries data. Otherwise the error text uses the server message, or a fixed
                // text when the response itself is null.
                if (response != null && response.isSuccess() && response.getData() != null) {
                    // 更新权益信息到 LiveData
                    accountLiveData.postValue(response.getData());
                    LogUtils.d(TAG, "个人中心获取用户权益成功");
                } else {
                    String errorMsg = "权益数据获取失败: " + (response != null ? response.getMessage() : "响应为空");
                    errorLiveData.postValue(errorMsg);
                    LogUtils.w(TAG, errorMsg);
                }
            }
            
            @Override
            public void onFailure(String errorMsg) {
                loadingLiveData.postValue(false);
                // Transport failures are published with the same prefix as server-side failures,
                // so the screen shows them the same way.
                errorLiveData.postValue("权益数据获取失败: " + errorMsg);
                LogUtils.e(TAG, "个人中心获取权益失败: " + errorMsg);
            }
        });
    }
    
    /**
     * 退出登录
     * 调用仓库退出并重置状态
     */
    public void logout() {
        // After the repository logs out, posting null makes the fragment show the logged-out
        // header; its account observer skips the null account.
        authRepository.logout();
        accountLiveData.postValue(null);
        userLiveData.postValue(null);
        LogUtils.d(TAG, "用户已退出登录");
    }
}
