/*
 * Shows the signed-in user's phone number, remaining count and membership state, along with a menu
 * of actions. Both view models are scoped to the host activity, so their data outlives this
 * fragment's view. onViewCreated sets logged-out defaults, then click listeners, then LiveData
 * observers, and then asks ProfileViewModel to load; from then on the observers rewrite the header
 * and the membership block whenever new values are published. Several menu actions need login and
 * otherwise open a single login bottom sheet, whose success callback reloads the data. The class
 * also reads URLs and a review flag from the stored app config, and it measures and empties the
 * app cache directory.
 */
package com.garrevan.Ysanalysis.ui.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.Account;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppRule;
import com.garrevan.Ysanalysis.databinding.FragmentProfileBinding;
import com.garrevan.Ysanalysis.ui.activity.ActivityCenterActivity;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.dialog.LoginBottomSheetDialog;
import com.garrevan.Ysanalysis.ui.settings.SettingsActivity;
import com.garrevan.Ysanalysis.ui.vip.VipActivity;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.WeChatHelper;

import java.io.File;

/**
 * 个人中心Fragment
 * 负责显示用户信息、会员权益、功能菜单、缓存清理和应用版本
 */
public class ProfileFragment extends Fragment {
    private static final String LOGIN_DIALOG_TAG = "LoginBottomSheetDialog";
    
    private FragmentProfileBinding binding;
    private ProfileViewModel profileViewModel;
    private LoginViewModel loginViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = FragmentProfileBinding.inflate(inflater, container, false);
        
        // 使 Fragment 自身处理顶部 inset，适配系统状态栏
        ScrollView scrollView = binding.getRoot();
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, insets) -> {
            int topSafePadding = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            // All padding is replaced with the status bar height at the top only, because
            // MainActivity's root listener leaves top padding at zero.
            v.setPadding(0, topSafePadding, 0, 0);
            return insets;
        });
        
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Using requireActivity() as the owner shares these instances with anything else in the
        // same activity and keeps them across view recreation. They must be obtained before
        // initViews, which calls profileViewModel.
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        profileViewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);
        
        initViews();
        setupClickListeners();
        setupObservers();
        
        loadUserData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Only the logged-out defaults are set here; the logged-in header and count arrive through
        // the observers.
        if (!profileViewModel.isLogin()) {
            updateLoginStatus(false, null);
            binding.tvProfileVipCount.setText(String.format(getString(R.string.profile_vip_count), 0));
        }
        
        // 更新缓存大小
        updateCacheSize();
        
        // 更新应用版本
        updateAppVersion();
        
        // 更新活动中心可见性
        updateActivityCenterVisibility();
    }
    
    /**
     * 设置数据监听
     */
    private void setupObservers() {
        // getViewLifecycleOwner detaches these observers when the view is destroyed, before
        // onDestroyView nulls the binding. Because the view model is activity-scoped, a new view
        // immediately receives the last user and account.
        profileViewModel.getUserLiveData().observe(getViewLifecycleOwner(), user -> {
            if (user != null) {
                updateLoginStatus(true, user.getMobilePhone());
            } else {
                // A null user is what logout posts.
                updateLoginStatus(false, null);
            }
        });
        
        profileViewModel.getAccountLiveData().observe(getViewLifecycleOwner(), account -> {
            if (account != null) {
                // Null accounts are skipped here; initViews and refreshUserData apply the
                // logged-out membership defaults instead.
                updateAccountInfo(account);
            }
        });
        
        profileViewModel.getErrorLiveData().observe(getViewLifecycleOwner(), errorMessage -> {
            if (errorMessage != null && getView() != null) {
                // The last posted message stays in the LiveData, so a newly created view that
                // observes it receives that message again.
                Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 加载用户数据
     */
    private void loadUserData() {
        if (profileViewModel.isLogin()) {
            profileViewModel.loadUserData();
        }
    }
    
    /**
     * 更新登录状态显示
     * 
     * @param isLogin 是否已登录
     * @param phone 手机号（已登录时显示）
     */
    private void updateLoginStatus(boolean isLogin, String phone) {
        // A logged-in user whose phone is null still gets the logged-out texts.
        if (isLogin && phone != null) {
            binding.layoutUserInfoHeader.tvUserInfoMainText.setText(phone);
            binding.layoutUserInfoHeader.tvUserInfoSubText.setText("Hi,欢迎回来!");
        } else {
            binding.layoutUserInfoHeader.tvUserInfoMainText.setText(R.string.profile_login_register);
            binding.layoutUserInfoHeader.tvUserInfoSubText.setText(R.string.profile_welcome);
        }
    }
    
    /**
     * 更新权益信息显示
     * 
     * @param account 用户权益信息
     */
    private void updateAccountInfo(Account account) {
        if (account != null) {
            // 更新可用次数
            int availableCount = 0;
            // The count is a boxed value, so it is checked for null before unboxing, which would
            // otherwise throw; a missing count shows as 0.
            if (account.getAvailableDownCount() != null) {
                availableCount = account.getAvailableDownCount();
            }
            binding.tvProfileVipCount.setText(String.format(
                getString(R.string.profile_vip_count), availableCount));

            // 更新权益状态（根据 status 字段显示不同的UI）
            // status = "1" 表示会员用户
            
            if ("1".equals(account.getStatus())) {
                // 有权益：显示 r-vip 图标
                binding.ivProfileVipIcon.setImageResource(R.drawable.img_profile_r_vip);
                // The string literal is the receiver of equals, so a null status falls to the else
                // branch instead of throwing.
                binding.tvProfileVipTitle.setText("会员用户");
            }else{
                binding.ivProfileVipIcon.setImageResource(R.drawable.img_profile_br_vip);
                binding.tvProfileVipTitle.setText(R.string.profile_vip_title);
            }
             
            LogUtils.d("ProfileFragment", "权益更新成功 - 可用次数: " + availableCount + 
                    ", 过期时间: " + account.getExpireTime() + 
                    ", 状态: " + account.getStatus());
        }
    }
    
    /**
     * 设置点击事件监听器
     */
    private void setupClickListeners() {
        // 登录按钮点击事件
        binding.layoutUserInfoHeader.rlUserInfoContainer.setOnClickListener(v -> {
            onLoginClick();
        });
        
        // 会员VIP点击事件
        binding.rlProfileVip.setOnClickListener(v -> {
            onVipClick();
        });
        
        // 活动中心点击事件
        binding.rlProfileActivity.setOnClickListener(v -> {
            onActivityClick();
        });
        
        // 联系客服点击事件
        binding.rlProfileCustomerService.setOnClickListener(v -> {
            onCustomerServiceClick();
        });
        
        // 分享好友点击事件
        binding.rlProfileShare.setOnClickListener(v -> {
            onShareClick();
        });
        
        // 设置点击事件
        binding.rlProfileSettings.setOnClickListener(v -> {
            onSettingsClick();
        });
        
        // 清理缓存点击事件
        binding.rlProfileCleanCache.setOnClickListener(v -> {
            onCleanCacheClick();
        });
    }
    
    /**
     * 登录按钮点击事件
     * 未登录时显示登录弹窗
     */
    private void onLoginClick() {
        // 初始化 LoginViewModel
        if (loginViewModel == null) {
            loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        }
        
        // 检查用户是否已登录
        if (profileViewModel.isLogin()) {
            // 已登录：显示提示
            Toast.makeText(getContext(), "已登录", Toast.LENGTH_SHORT).show();
        } else {
            // 未登录：显示登录弹窗
            showLoginDialog();
        }
    }
    
    /**
     * 会员VIP点击事件
     * 跳转到权益升级页面
     */
    private void onVipClick() {
        VipActivity.start(getContext());
    }
    
    /**
     * 活动中心点击事件
     * 跳转到活动列表页面
     */
    private void onActivityClick() {
        // 初始化 LoginViewModel
        if (loginViewModel == null) {
            loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        }
        
        // 检查用户是否已登录
        if (loginViewModel.isLogin()) {
            ActivityCenterActivity.start(getContext());
        } else {
            showLoginDialog();
        }
    }
    
    /**
     * 联系客服点击事件
     * 优先使用微信客服，失败则跳转到 WebView
     */
    private void onCustomerServiceClick() {
        // 尝试使用微信客服（需要配置 corpId 和 url）
        if (WeChatHelper.isSupportCustomerService(getContext())) {
            // Rule id 7 is tried only when WeChat customer service is supported. A missing URL or
            // a failed open falls through to the WebView fallback below.
            String customerServiceUrl = getUrlFromAppConfig(7);
            if (customerServiceUrl == null || customerServiceUrl.isEmpty()) {
                LogUtils.w("ProfileFragment", "未配置微信客服URL (ID=7)，降级到WebView");
            } else {
                String corpId = "YOUR_CORP_ID"; // 配置 Key
                boolean success = WeChatHelper.openCustomerService(getContext(), corpId, customerServiceUrl);
                if (success) {
                    LogUtils.d("ProfileFragment", "成功拉起微信客服");
                    // Only a successful open returns here; every other path continues to rule id
                    // 5.
                    return;
                } else {
                    LogUtils.w("ProfileFragment", "拉起微信客服失败，降级到WebView");
                }
            }
        }
        
        // 降级方案：使用 WebView（ID=5：联系客服）
        String webviewUrl = getUrlFromAppConfig(5);
        // If the fallback URL is also missing or empty, a toast is shown and nothing opens.
        if (webviewUrl == null || webviewUrl.isEmpty()) {
            Toast.makeText(getContext(), "无法获取联系客服链接", Toast.LENGTH_SHORT).show();
            return;
        }
        WebViewActivity.start(getContext(), webviewUrl, "联系方式");
    }
    
    /**
     * 从 AppConfig 中获取指定 ID 的 URL
     * 
     * @param ruleId 配置项ID
     * @return URL，如果未找到则返回 null
     */
    private String getUrlFromAppConfig(int ruleId) {
        // The config is read from preferences on each call rather than cached in the fragment.
        AppConfig appConfig = AppPreferences.getAppConfig(getContext());
        if (appConfig != null && appConfig.getRules() != null) {
            for (AppRule rule : appConfig.getRules()) {
                // The first rule with a matching id wins, and its content is returned even if it
                // is null or empty, so callers check both.
                if (rule.getId() == ruleId) {
                    return rule.getContent();
                }
            }
        }
        return null;
    }
    
    /**
     * 分享好友点击事件
     */
    private void onShareClick() {
        // 使用系统分享功能
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, 
            "快来试试这个超棒的APP！\nhttps://www.sample-app.example/");
        
        // 检查是否有应用可以处理分享
        if (shareIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        }
    }
    
    /**
     * 设置点击事件
     * 如果用户已登录，跳转到设置页面
     * 如果用户未登录，显示登录弹窗
     */
    private void onSettingsClick() {
        // 初始化 LoginViewModel
        if (loginViewModel == null) {
            loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        }
        
        // 检查用户是否已登录
        if (loginViewModel.isLogin()) {
            goToSettings();
        } else {
            showLoginDialog();
        }
    }
    
    /**
     * 显示登录弹窗
     */
    private void showLoginDialog() {
        // 检查是否已经存在登录弹窗，避免重复显示
        Fragment existingDialog = 
            getParentFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG);
        // Looking up the tag keeps repeated taps from stacking a second login sheet over the
        // first.
        if (existingDialog instanceof LoginBottomSheetDialog) {
            // 弹窗已存在，不需要重复显示
            return;
        }
        
        // 创建并显示登录弹窗
        LoginBottomSheetDialog loginDialog = new LoginBottomSheetDialog();
        
        // 设置登录成功监听器，登录成功后重新加载用户数据
        loginDialog.setOnLoginSuccessListener(() -> {
            // 登录成功后，重新加载用户数据以刷新界面
            loadUserData();
        });
        
        // 显示弹窗，使用 TAG 标识以便后续查找和管理
        loginDialog.show(getParentFragmentManager(), LOGIN_DIALOG_TAG);
    }
    
    /**
     * 跳转到设置页面
     */
    private void goToSettings() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }
    
    /**
     * 清理缓存点击事件
     */
    private void onCleanCacheClick() {
        new AlertDialog.Builder(getContext())
                .setTitle("清理缓存")
                .setMessage("确定要清理缓存吗?")
                .setPositiveButton("确定", (dialog, which) -> {
                    // The cache is cleared before it is measured, so the displayed size reflects
                    // the emptied directory. Only files are counted, so the size drops to 0 when
                    // every deletion succeeds.
                    clearCache();
                    updateCacheSize();
                    Toast.makeText(getContext(), "缓存清理成功", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }
    
    /**
     * 更新缓存大小显示
     */
    private void updateCacheSize() {
        long cacheSize = getCacheSize();
        // Bytes are converted to MiB; for example, 3,145,728 / 1,048,576 gives 3.0.
        float sizeInMB = cacheSize / (1024f * 1024f);
        binding.tvProfileCacheSize.setText(String.format(getString(R.string.profile_cache_size), sizeInMB));
    }
    
    /**
     * 获取缓存大小
     * @return 缓存大小（字节）
     */
    private long getCacheSize() {
        File cacheDir = requireContext().getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            return getFolderSize(cacheDir);
        }
        return 0;
    }
    
    /**
     * 计算文件夹大小
     * @param folder 文件夹
     * @return 文件夹大小（字节）
     */
    private long getFolderSize(File folder) {
        long size = 0;
        // A directory contributes only the sum of its children, not its own entry size. When
        // listFiles returns null, for example after an I/O error, the directory counts as 0.
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += getFolderSize(file);
                }
            }
        } else {
            // File.length() also returns 0 for a path that no longer exists.
            size = folder.length();
        }
        return size;
    }
    
    /**
     * 清理缓存
     */
    private void clearCache() {
        File cacheDir = requireContext().getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            // The cache directory itself is kept.
            deleteDir(cacheDir);
        }
    }
    
    /**
     * 删除目录下的所有文件（目录本身保留）
     * @param dir 目录
     */
    private void deleteDir(File dir) {
        // Directories return before delete(), so subdirectories are kept as well and only regular
        // files are removed. The result of delete() is ignored, so files that fail to delete stay
        // and are counted again by the size update.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDir(file);
                }
            }
            return;
        }
        dir.delete();
    }
    
    /**
     * 更新应用版本显示
     */
    private void updateAppVersion() {
        try {
            String versionName = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
            binding.tvProfileVersion.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Shown only when the package manager cannot find this app's own package.
            binding.tvProfileVersion.setText("未知");
        }
    }
    
    /**
     * 更新活动中心可见性
     * 根据配置中的 reviewStatus 决定是否显示活动中心
     * reviewStatus: true 表示隐藏，false 表示显示
     */
    private void updateActivityCenterVisibility() {
        AppConfig appConfig = AppPreferences.getAppConfig(getContext());
        // A missing config leaves the activity center visible; only an explicit true review flag
        // hides it.
        if (appConfig != null && appConfig.isReviewStatus()) {
            // reviewStatus 为 true，隐藏活动中心
            binding.rlProfileActivity.setVisibility(ViewGroup.GONE);
            LogUtils.d("ProfileFragment", "活动中心已隐藏 - reviewStatus: true");
        } else {
            // reviewStatus 为 false 或未设置，显示活动中心
            binding.rlProfileActivity.setVisibility(ViewGroup.VISIBLE);
            LogUtils.d("ProfileFragment", "活动中心已显示 - reviewStatus: " + 
                (appConfig != null ? appConfig.isReviewStatus() : "null"));
        }
    }
    
    /**
     * 当 Fragment 恢复显示时刷新用户数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after the first onViewCreated, so on first display the data is loaded
        // twice.
        refreshUserData();
    }
    
    /**
     * 刷新用户数据
     * 检查当前登录状态并更新界面显示
     */
    private void refreshUserData() {
        // The logged-out branch resets the membership block explicitly, because the account
        // observer ignores null and would keep a previous user's values after logout.
        if (profileViewModel != null && profileViewModel.isLogin()) {
            profileViewModel.loadUserData();
        } else {
            // 未登录时显示默认状态
            updateLoginStatus(false, null);
            binding.tvProfileVipCount.setText(String.format(getString(R.string.profile_vip_count), 0));
            binding.ivProfileVipIcon.setImageResource(R.drawable.img_profile_br_vip);
            binding.tvProfileVipTitle.setText(R.string.profile_vip_title);
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment instance outlives its view, so the binding is dropped here; code that uses
        // binding must run only while the view exists.
        binding = null;
    }
}
