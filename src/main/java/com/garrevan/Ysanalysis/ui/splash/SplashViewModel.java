/*
 * Backs the splash screen with four LiveData streams: config, account, error and loading.
 * loadAppConfig raises the loading flag, asks ConfigRepository for the app config and publishes
 * it. If a user is logged in, it then chains into loadAccountInfo. Any account failure is
 * published as an error and ends in AuthRepository.logout. The first-launch flag is read and
 * written straight through AppPreferences, separately from the network flow.
 */
package com.garrevan.Ysanalysis.ui.splash;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.AuthRepository;
import com.garrevan.Ysanalysis.data.repository.ConfigRepository;
import com.garrevan.Ysanalysis.utils.LogUtils;

/**
 * 启动页 ViewModel
 */
public class SplashViewModel extends AndroidViewModel {

    private final ConfigRepository configRepository;
    private final AuthRepository authRepository;

    // 配置加载结果
    private final MutableLiveData<AppConfig> configLiveData = new MutableLiveData<>();
    // 账户加载结果
    private final MutableLiveData<Account> accountLiveData = new MutableLiveData<>();
    // 错误信息
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    // 加载状态
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    public SplashViewModel(Application application) {
        super(application);
        // The config repository is built per ViewModel from the Application, while the auth
        // repository comes from AuthRepository.getInstance.
        configRepository = new ConfigRepository(application);
        authRepository = AuthRepository.getInstance();
    }

    public LiveData<AppConfig> getConfigLiveData() {
        return configLiveData;
    }

    public LiveData<Account> getAccountLiveData() {
        return accountLiveData;
    }

    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * 加载App配置并在必要时拉取用户权益
     */
    public void loadAppConfig() {
        // setValue only works on the main thread, so loadAppConfig must be called from it; the
        // callbacks below use postValue, which accepts any thread.
        loadingLiveData.setValue(true);

        configRepository.getAppConfig(new ApiCallback<AppConfig>() {
            @Override
            public void onSuccess(BaseResponse<AppConfig> response) {
                // Loading is cleared before the null check, so the spinner stops even when the
                // data turns out empty.
                loadingLiveData.postValue(false);

                // A null response or null data counts as an error, and in that case the account is
                // not fetched.
                if (response == null || response.getData() == null) {
                    errorLiveData.postValue("配置数据为空");
                    return;
                }

                configLiveData.postValue(response.getData());

                // 已登录状态额外拉取用户权益，失败将清除登录态
                if (authRepository.isLogin()) {
                    // The account fetch starts only after config data arrived, so a config failure
                    // also skips the entitlement check.
                    loadAccountInfo();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLiveData.postValue(false);
                errorLiveData.postValue(errorMsg);
            }
        });
    }

    /**
     * 获取用户权益
     */
    private void loadAccountInfo() {
        authRepository.fetchAccount(new ApiCallback<Account>() {
            @Override
            public void onSuccess(BaseResponse<Account> response) {
                // A response whose isSuccess is false counts as a failure even when it carries
                // data.
                if (response == null || !response.isSuccess() || response.getData() == null) {
                    // When the response itself is null, a fixed fallback text replaces the server
                    // message.
                    handleAccountLoadFailure("权益数据获取失败: " + (response != null ? response.getMessage() : "响应为空"));
                    return;
                }

                accountLiveData.postValue(response.getData());
                LogUtils.d("SplashViewModel", "启动页获取用户权益成功");
            }

            @Override
            public void onFailure(String errorMsg) {
                handleAccountLoadFailure("onFailure权益数据获取失败: " + errorMsg);
            }
        });
    }

    /**
     * Config and account errors go to the same errorLiveData, so an observer cannot tell them
     * apart; logout runs after posting in every failure path.
     */
    private void handleAccountLoadFailure(String errorMsg) {
        LogUtils.w("SplashViewModel", errorMsg + "，已退出登录");
        errorLiveData.postValue(errorMsg);
        authRepository.logout();
    }

    /**
     * 检查是否是首次启动
     */
    public boolean isFirstLaunch() {
        return AppPreferences.isFirstLaunch(getApplication());
    }

    /**
     * 设置首次启动标记
     */
    public void setFirstLaunch(boolean isFirst) {
        AppPreferences.setFirstLaunch(getApplication(), isFirst);
    }
}
