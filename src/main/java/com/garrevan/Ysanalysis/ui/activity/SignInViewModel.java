/*
 * Holds sign-in screen state in four LiveData streams and runs the two repository calls behind
 * them. Each call marks loading with setValue, so it must be started on the main thread, while
 * callbacks publish with postValue, which is accepted from any thread. loadSignInInfo publishes
 * either the SignIn data or an error message; doSignIn publishes a fixed success message or the
 * failure text, and on success triggers loadSignInInfo.
 */
package com.garrevan.Ysanalysis.ui.activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.response.SignIn;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.SignInRepository;
import com.garrevan.Ysanalysis.utils.LogUtils;

/**
 * 签到页面 ViewModel
 */
public class SignInViewModel extends ViewModel {
    
    private static final String TAG = "SignInViewModel";
    
    // 签到信息LiveData
    private final MutableLiveData<SignIn> signInLiveData = new MutableLiveData<>();
    // 错误信息LiveData
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    // 成功信息LiveData
    private final MutableLiveData<String> successLiveData = new MutableLiveData<>();
    // 加载状态LiveData
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    
    /**
     * Obtained once per view model from SignInRepository.getInstance() and used for both requests.
     */
    private final SignInRepository signInRepository = SignInRepository.getInstance();
    
    public LiveData<SignIn> getSignInLiveData() {
        return signInLiveData;
    }
    
    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }
    
    public LiveData<String> getSuccessLiveData() {
        return successLiveData;
    }
    
    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }
    
    /**
     * 加载签到信息
     */
    public void loadSignInInfo() {
        // setValue applies at once, so the button is disabled before the request is issued.
        loadingLiveData.setValue(true);
        signInRepository.getSignInInfo(new ApiCallback<SignIn>() {
            @Override
            public void onSuccess(BaseResponse<SignIn> response) {
                loadingLiveData.postValue(false);
                // A success response without data is reported as an error, and the previously
                // published SignIn is left in place.
                if (response.getData() != null) {
                    signInLiveData.postValue(response.getData());
                    LogUtils.d(TAG, "加载签到信息成功");
                } else {
                    errorLiveData.postValue("签到数据为空");
                }
            }
            
            @Override
            public void onFailure(String errorMessage) {
                loadingLiveData.postValue(false);
                errorLiveData.postValue(errorMessage);
                LogUtils.e(TAG, "加载签到信息失败: " + errorMessage);
            }
        });
    }
    
    /**
     * 执行签到
     */
    public void doSignIn() {
        loadingLiveData.setValue(true);
        signInRepository.doSignIn(new ApiCallback<String>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                loadingLiveData.postValue(false);
                // The message is a fixed string; the response body is not read.
                successLiveData.postValue("签到成功");
                // 重新加载签到信息
                loadSignInInfo();
                LogUtils.d(TAG, "签到成功");
            }
            
            @Override
            public void onFailure(String errorMessage) {
                loadingLiveData.postValue(false);
                // The failure text is forwarded unchanged and is shown to the user as the dialog
                // message.
                errorLiveData.postValue(errorMessage);
                LogUtils.e(TAG, "签到失败: " + errorMessage);
            }
        });
    }
    
    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
