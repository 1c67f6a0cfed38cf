/*
 * Runs once when the process starts and sets up, in a fixed order, the screen density helper, the
 * global constants, the ThreeTen time library, the two preference singletons, the Retrofit client,
 * and the file transfer and device discovery managers, passing each one this Application.
 */
package com.garrevan.Ysanalysis;

import android.app.Application;

import com.garrevan.Ysanalysis.data.model.local.BatchDownloadTemplatePreferences;
import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;
import com.garrevan.Ysanalysis.service.DeviceDiscoveryManager;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.utils.DensityUtils;
import com.garrevan.Ysanalysis.utils.constant.Constants;
import com.jakewharton.threetenabp.AndroidThreeTen;

/**
 * 应用入口：初始化屏幕适配、全局常量、时间库及不依赖 Context 的单例
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DensityUtils.init(this, 480f);
        Constants.init(this);
        AndroidThreeTen.init(this);
        // Both preference singletons must be bound here before anything calls their getInstance,
        // which throws IllegalStateException until init has run.
        UserPreferences.init(this);
        BatchDownloadTemplatePreferences.init(this);
        RetrofitClient.init(this);
        FileTransferManager.init(this);
        DeviceDiscoveryManager.init(this);
    }
}
