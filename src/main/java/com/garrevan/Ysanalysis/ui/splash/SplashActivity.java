/*
 * Runs the launch sequence: it sets a custom density, asks SplashViewModel to load the app
 * configuration, and reacts to the results through LiveData. A loaded config is first checked for
 * a forced update. If one applies, an update dialog is shown and no navigation is scheduled.
 * Otherwise checkFirstLaunch is posted on a main-thread Handler after 2000 ms. A load error shows
 * a toast and still posts the same delayed step, guarded by isConfigLoaded. checkFirstLaunch
 * either shows PrivacyGuideDialog or goes straight to MainActivity. onDestroy clears any callbacks
 * still pending on the Handler.
 */
package com.garrevan.Ysanalysis.ui.splash;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.VersionControls;
import com.garrevan.Ysanalysis.databinding.ActivitySplashBinding;
import com.garrevan.Ysanalysis.ui.main.MainActivity;
import com.garrevan.Ysanalysis.utils.DensityUtils;
import com.garrevan.Ysanalysis.utils.LogUtils;

/**
 * 启动页Activity
 *
 * <p>功能：</p>
 * <ul>
 *   <li>显示应用启动画面</li>
 *   <li>加载应用配置（强制更新检测等）</li>
 *   <li>首次启动时显示隐私政策弹窗</li>
 *   <li>延时后自动跳转到主页</li>
 * </ul>
 *
 * <p>注意事项：</p>
 * <ul>
 *   <li>使用 EdgeToEdge 实现沉浸式状态栏</li>
 *   <li>支持通过 ViewModel 管理配置逻辑</li>
 * </ul>
 *
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    /**
     * UI设计基准宽度（dp）
     */
    private static final float DESIGN_WIDTH_DP = 480f;

    /**
     * Splash页面延迟时间（毫秒）
     */
    private static final long SPLASH_DELAY_TIME = 2000L;

    /**
     * 视图绑定
     */
    private ActivitySplashBinding binding;

    /**
     * 启动页ViewModel
     */
    private SplashViewModel viewModel;

    /**
     * 延迟跳转Handler
     */
    private Handler handler;

    /**
     * 配置加载完成标志
     */
    private boolean isConfigLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 设置自定义密度（适配不同屏幕尺寸）
        DensityUtils.setCustomDensity(this, getApplication(), DESIGN_WIDTH_DP);

        super.onCreate(savedInstanceState);

        // 启用 EdgeToEdge 实现沉浸式状态栏
        EdgeToEdge.enable(this);

        // 初始化 ViewBinding
        binding = ActivitySplashBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        // 初始化 ViewModel
        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);

        // The Handler uses the main looper, so the delayed checkFirstLaunch runs on the UI thread,
        // where showing dialogs and starting activities happen.
        handler = new Handler(Looper.getMainLooper());

        // Observers are attached before the load starts.
        initObservers();

        // 开始加载应用配置
        viewModel.loadAppConfig();
    }

    /**
     * 初始化 LiveData 观察者
     *
     * <p>功能：</p>
     * <ul>
     *   <li>观察配置加载结果</li>
     *   <li>处理加载错误</li>
     *   <li>观察加载状态</li>
     * </ul>
     */
    private void initObservers() {

        // 监听配置加载结果
        viewModel.getConfigLiveData().observe(this, config -> {

            // A null config is ignored here; failures are expected to arrive through the error
            // LiveData instead.
            if (config != null) {

                LogUtils.d(TAG, "应用配置加载成功");

                // The flag is set before the update check, so an error delivered later cannot
                // schedule navigation, even when a forced-update dialog is blocking entry.
                isConfigLoaded = true;

                // 检查版本强制更新
                if (!checkForceUpdate(config)) {

                    // 延迟后检查首次启动状态
                    handler.postDelayed(this::checkFirstLaunch, SPLASH_DELAY_TIME);
                }
            }
        });

        // 监听错误信息
        viewModel.getErrorLiveData().observe(this, error -> {

            if (error != null) {

                // The toast is shown for every error, but navigation is scheduled only if neither
                // path has scheduled it yet.
                LogUtils.e(TAG, "应用配置加载失败: " + error);

                // 显示 Toast 提示
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();

                // 配置加载失败也继续进入应用
                if (!isConfigLoaded) {

                    isConfigLoaded = true;

                    handler.postDelayed(this::checkFirstLaunch, SPLASH_DELAY_TIME);
                }
            }
        });

        // 监听加载状态
        viewModel.getLoadingLiveData().observe(this, isLoading ->
                LogUtils.d(TAG, "加载状态: " + isLoading)
        );
    }

    /**
     * 检查版本强制更新
     *
     * <p>功能：</p>
     * <ul>
     *   <li>比较当前版本与服务器要求版本</li>
     *   <li>强制更新时显示更新对话框</li>
     * </ul>
     *
     * @param config 应用配置
     * @return true 需要强制更新，false 不需要
     */
    private boolean checkForceUpdate(AppConfig config) {

        // Config without version controls never forces an update.
        if (config == null || config.getVersionControls() == null) {
            return false;
        }

        VersionControls vc = config.getVersionControls();

        // Only status "1" triggers the check; any other value, null included, means no forced
        // update.
        String status = vc.getStatus();
        String requiredVersion = vc.getVersion();
        String currentVersion = getCurrentVersionName();

        // 1:强制更新
        if (!"1".equals(status)) {
            return false;
        }

        // An empty current version, which is what getCurrentVersionName returns on failure, skips
        // the check rather than forcing an update.
        if (TextUtils.isEmpty(requiredVersion)
                || TextUtils.isEmpty(currentVersion)) {
            return false;
        }

        // 当前版本低于要求版本 -> 强制更新
        if (isVersionLowerThan(currentVersion, requiredVersion)) {

            // Returning true tells the caller not to schedule navigation, so the dialog is the
            // only way forward.
            showForceUpdateDialog(requiredVersion);

            return true;
        }

        return false;
    }

    /**
     * 比较版本号大小
     *
     * @param v1 当前版本
     * @param v2 要求版本
     * @return true 当前版本低于要求版本
     */
    private boolean isVersionLowerThan(String v1, String v2) {

        try {

            // The parts are compared as numbers. For example, "1.2" against "1.10" compares 1 with
            // 1 and then 2 with 10, so the result is lower (true). A missing part counts as 0, so
            // "1.2.0" against "1.2" is equal and gives false.
            String[] v1Sub = v1.split("\\.");
            String[] v2Sub = v2.split("\\.");

            int len = Math.max(v1Sub.length, v2Sub.length);

            for (int i = 0; i < len; i++) {

                int num1 = i < v1Sub.length
                        ? parseIntSafe(v1Sub[i])
                        : 0;

                int num2 = i < v2Sub.length
                        ? parseIntSafe(v2Sub[i])
                        : 0;

                // The first differing part decides. If every part is equal, the loop ends and the
                // method falls through to false.
                if (num1 < num2) {
                    return true;
                } else if (num1 > num2) {
                    return false;
                }
            }

        } catch (Exception ignored) {
        }

        // Any exception also ends here with false, so an unexpected error never forces an update.
        return false;
    }

    /**
     * 安全解析整数
     *
     * @param s 字符串
     * @return 数字，解析失败返回 0
     */
    private int parseIntSafe(String s) {

        try {
            // Input such as "" or "3-beta", or a value beyond the int range, throws
            // NumberFormatException and is read as 0.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取当前应用版本号
     *
     * @return 当前版本名称
     */
    private String getCurrentVersionName() {

        try {

            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);

            // A null versionName becomes "", which checkForceUpdate treats as unknown and skips.
            return packageInfo.versionName != null
                    ? packageInfo.versionName
                    : "";

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 显示强制更新弹窗
     *
     * @param requiredVersion 要求版本
     */
    private void showForceUpdateDialog(String requiredVersion) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("发现新版本");

        builder.setMessage("当前版本过低，需更新至 "
                + requiredVersion
                + " 后继续使用。");

        // With setCancelable(false) the back key cannot close the dialog; only its buttons act.
        builder.setCancelable(false);

        DialogInterface.OnClickListener onUpdate = (dialog, which) -> {

            final String packageName = getPackageName();

            try {

                // The store app's market scheme is tried first; ActivityNotFoundException means no
                // app handles it, so the web store URL is tried next, and any failure there falls
                // back to a toast.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)
                );

                // The flag starts the store in its own task rather than stacking it on this
                // activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

            } catch (ActivityNotFoundException e) {

                try {

                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + packageName)
                    );

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);

                } catch (Exception ex) {

                    Toast.makeText(
                            this,
                            "未找到应用商店，请手动更新",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        };

        builder.setPositiveButton("去更新", onUpdate);

        // Exit finishes the activity; the dialog's default dismiss on button click still applies
        // to this button.
        builder.setNegativeButton("退出应用", (dialog, which) -> finish());

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // The buttons exist only after show(). Replacing the positive button's click listener
        // bypasses AlertDialog's automatic dismiss, so the dialog stays up when the user comes
        // back from the store. onUpdate runs only through this replacement.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> onUpdate.onClick(dialog, AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * 检查首次启动状态
     *
     * <p>功能：</p>
     * <ul>
     *   <li>首次启动：显示隐私政策弹窗</li>
     *   <li>非首次启动：直接跳转到主页</li>
     * </ul>
     */
    private void checkFirstLaunch() {

        // A null view model counts as not a first launch and goes straight to the main screen.
        if (viewModel != null && viewModel.isFirstLaunch()) {

            LogUtils.d(TAG, "首次启动，显示隐私政策弹窗");

            showPrivacyGuideDialog();

        } else {

            LogUtils.d(TAG, "非首次启动，直接进入首页");

            navigateToMain();
        }
    }

    /**
     * 显示隐私政策弹窗
     *
     * <p>功能：</p>
     * <ul>
     *   <li>显示隐私政策弹窗</li>
     *   <li>处理用户同意/拒绝操作</li>
     * </ul>
     */
    private void showPrivacyGuideDialog() {

        PrivacyGuideDialog dialog =
                PrivacyGuideDialog.newInstance(
                        new PrivacyGuideDialog.OnPrivacyActionListener() {

                            /**
                             * 用户点击同意
                             */
                            @Override
                            public void onAgree() {

                                LogUtils.d(TAG, "用户同意隐私政策");

                                // 标记为非首次启动
                                if (viewModel != null) {
                                    // Only agreement calls setFirstLaunch(false); the disagree
                                    // path finishes without calling it.
                                    viewModel.setFirstLaunch(false);
                                }

                                navigateToMain();
                            }

                            /**
                             * 用户点击拒绝
                             */
                            @Override
                            public void onDisagree() {

                                LogUtils.d(TAG, "用户拒绝隐私政策，退出应用");

                                Toast.makeText(
                                        SplashActivity.this,
                                        "您已拒绝隐私政策，应用将退出",
                                        Toast.LENGTH_SHORT
                                ).show();

                                finish();
                            }
                        });

        // The tag identifies the dialog fragment in the fragment manager.
        dialog.show(getSupportFragmentManager(), "PrivacyGuideDialog");
    }

    /**
     * 跳转到主页
     *
     * <p>功能：</p>
     * <ul>
     *   <li>启动 MainActivity</li>
     *   <li>关闭当前 Activity</li>
     * </ul>
     */
    private void navigateToMain() {

        startActivity(new Intent(this, MainActivity.class));

        // Finishing removes the splash screen, so back from MainActivity does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // 移除所有待处理的延迟任务
        if (handler != null) {
            // A null token removes every pending callback and message, so a delayed
            // checkFirstLaunch does not run after the activity is destroyed within the 2000 ms
            // delay.
            handler.removeCallbacksAndMessages(null);
        }

        // 释放 ViewBinding
        binding = null;
    }
}
