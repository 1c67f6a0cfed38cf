/*
 * Hosts the login flows in a bottom sheet that swaps four child fragments into one container: SMS
 * login, password login, forgot password and phone binding. Their callbacks navigate by calling
 * showFragment, and a successful SMS, password or bind login notifies the outer listener and
 * dismisses. onViewCreated fetches the LoginViewModel through the activity's ViewModelProvider and
 * clears it before showing SMS login. A static WeChat callback registered in onCreateView forwards
 * an authorization code to that view model and is removed in onDestroy. onStart expands the sheet,
 * and an insets listener keeps the title and content clear of the system bars.
 */
package com.garrevan.Ysanalysis.ui.login.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.DialogLoginBottomSheetBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.login.fragment.BindPhoneFragment;
import com.garrevan.Ysanalysis.ui.login.fragment.ForgetPasswordFragment;
import com.garrevan.Ysanalysis.ui.login.fragment.PasswordLoginFragment;
import com.garrevan.Ysanalysis.ui.login.fragment.SmsLoginFragment;
import com.garrevan.Ysanalysis.utils.DensityUtils;
import com.garrevan.Ysanalysis.utils.WeChatHelper;

/**
 * 登录底部弹窗容器
 * 管理短信登录、密码登录、忘记密码等 Fragment 的切换
 */
public class LoginBottomSheetDialog extends BottomSheetDialogFragment {

    // Fragment 类型常量
    private static final int FRAGMENT_SMS_LOGIN = 0;
    /**
     * Keys for showFragment; any value other than 1, 2 or 3 falls to the SMS case.
     */
    private static final int FRAGMENT_PASSWORD_LOGIN = 1;
    private static final int FRAGMENT_FORGET_PASSWORD = 2;
    private static final int FRAGMENT_BIND_PHONE = 3;

    /**
     * Set in onCreateView and nulled in onDestroyView, so it is only valid while the view exists.
     */
    private DialogLoginBottomSheetBinding binding;
    /**
     * Assigned only in onViewCreated; callbacks that can fire before that check it for null.
     */
    private LoginViewModel viewModel;

    // Fragment 实例
    private SmsLoginFragment smsLoginFragment;
    /**
     * Created in initFragments and kept, so switching back to a page re-adds the same instance
     * instead of building a new one.
     */
    private PasswordLoginFragment passwordLoginFragment;
    private ForgetPasswordFragment forgetPasswordFragment;
    private BindPhoneFragment bindPhoneFragment;

    // 当前显示的 Fragment 类型，-1 表示未初始化
    private int currentFragmentType = -1;

    // 登录成功回调接口
    private OnLoginSuccessListener loginSuccessListener;

    public interface OnLoginSuccessListener {
        void onLoginSuccess();
    }

    /**
     * A null listener is allowed; the success handlers still dismiss the dialog.
     */
    public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
        this.loginSuccessListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The WeChat callback is registered here, before onViewCreated assigns viewModel, which is
        // why onSuccess checks viewModel for null.
        binding = DialogLoginBottomSheetBinding.inflate(inflater, container, false);
        
        // 设置微信登录回调
        WeChatHelper.setWeChatLoginCallback(new WeChatHelper.WeChatLoginCallback() {
            @Override
            public void onSuccess(String code) {
                // 微信授权成功，调用后端登录接口
                if (viewModel != null) {
                    // The outcome of the backend login arrives later on the view model's
                    // weChatLoginResult, not in this callback.
                    viewModel.loginByWeChat(code);
                }
            }

            @Override
            public void onCancel() {
                // getContext() is null once the fragment is detached, so the toast is skipped
                // instead of being built without a context.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.wechat_login_cancelled, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.wechat_login_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        return binding.getRoot();
    }
    
    @Override
    public void onDestroy() {
        // Setting the callback to null stops later WeChat results from calling into this destroyed
        // dialog.
        super.onDestroy();
        // 清空微信登录回调
        WeChatHelper.setWeChatLoginCallback(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters. Insets come first. The view model is then fetched and cleared before
        // any child fragment is added, so none starts from an earlier dialog's result. The
        // fragments and their callbacks follow, and SMS login is shown last.
        super.onViewCreated(view, savedInstanceState);

        // 应用窗口 Insets（处理安全区域）
        setupWindowInsets();

        // 获取 ViewModel（与 Activity 共享）
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        // 清除上一次登录的残留数据，重置LiveData状态
        viewModel.clearLiveData();

        // 初始化 Fragments
        initFragments();

        // 设置监听器
        initListeners();

        // 显示短信登录
        showFragment(FRAGMENT_SMS_LOGIN);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // 展开 BottomSheet，并设置键盘弹出时的窗口调整方式
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            
            // SOFT_INPUT_ADJUST_RESIZE: 调整窗口大小以适应键盘
            window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            
            // 确保底部弹窗背景透明，内容填充整个区域
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            
            // design_bottom_sheet is the Material container that wraps the content, and the
            // behavior must be taken from that view, not from binding.getRoot().
            View bottomSheet = getDialog().findViewById(
                    com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Skipping the collapsed state makes dragging the sheet down hide it instead of
                // stopping at peek height.
                behavior.setSkipCollapsed(true);
                
                // 设置固定宽度为 Letterbox 宽度
                int letterboxWidth = DensityUtils.getLetterboxWidth(getContext());
                // A width of zero or less leaves the sheet's layout width unchanged.
                if (letterboxWidth > 0) {
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    layoutParams.width = letterboxWidth;
                    bottomSheet.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * 设置窗口 Insets 处理，为状态栏和导航栏预留安全区域
     */
    private void setupWindowInsets() {
        // Runs on every insets dispatch, so values are assigned rather than added and never build
        // up over repeated passes. For example, a 24px status bar sets rlTitleBar's top margin to
        // 24, and a 48px navigation bar sets llDialogRoot's bottom padding to 48 with its top
        // padding forced to 0.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

            if (binding.rlTitleBar != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        binding.rlTitleBar.getLayoutParams();
                params.topMargin = statusBarInsets.top;
                binding.rlTitleBar.setLayoutParams(params);
            }

            // 为底部导航栏/手势栏预留空间
            binding.llDialogRoot.setPadding(
                    binding.llDialogRoot.getPaddingLeft(),
                    0,
                    binding.llDialogRoot.getPaddingRight(),
                    navBarInsets.bottom  // 使用底部导航栏的 inset
            );

            // The insets are returned without being consumed, so child views still receive them.
            return insets;
        });

        // 请求应用 insets
        ViewCompat.requestApplyInsets(binding.getRoot());
    }

    /**
     * 初始化所有 Fragment 实例
     */
    private void initFragments() {
        smsLoginFragment = new SmsLoginFragment();
        passwordLoginFragment = new PasswordLoginFragment();
        forgetPasswordFragment = new ForgetPasswordFragment();
        bindPhoneFragment = new BindPhoneFragment();

        // 设置登录成功回调
        smsLoginFragment.setOnLoginSuccessListener(() -> {
            if (loginSuccessListener != null) {
                loginSuccessListener.onLoginSuccess();
            }
            // dismiss runs after the outer listener, so the listener fires while the dialog is
            // still attached.
            dismiss();
        });

        passwordLoginFragment.setOnLoginSuccessListener(() -> {
            if (loginSuccessListener != null) {
                loginSuccessListener.onLoginSuccess();
            }
            dismiss();
        });

        // 设置重置密码成功回调
        forgetPasswordFragment.setOnResetSuccessListener(() -> showFragment(FRAGMENT_PASSWORD_LOGIN));

        // 设置导航回调
        smsLoginFragment.setOnSwitchToPasswordListener(() -> showFragment(FRAGMENT_PASSWORD_LOGIN));
        // The WeChat entry on either login page switches to the binding page.
        smsLoginFragment.setOnWeChatLoginListener(() -> showFragment(FRAGMENT_BIND_PHONE));
        
        passwordLoginFragment.setOnSwitchToSmsListener(() -> showFragment(FRAGMENT_SMS_LOGIN));
        passwordLoginFragment.setOnSwitchToForgetListener(() -> showFragment(FRAGMENT_FORGET_PASSWORD));
        passwordLoginFragment.setOnWeChatLoginListener(() -> showFragment(FRAGMENT_BIND_PHONE));

        forgetPasswordFragment.setOnBackToLoginListener(() -> showFragment(FRAGMENT_PASSWORD_LOGIN));

        // 设置绑定手机号回调
        bindPhoneFragment.setOnBindSuccessListener(() -> {
            if (loginSuccessListener != null) {
                loginSuccessListener.onLoginSuccess();
            }
            dismiss();
        });
        // Back from binding always returns to SMS login, whichever login page opened it.
        bindPhoneFragment.setOnBackToLoginListener(() -> showFragment(FRAGMENT_SMS_LOGIN));
    }

    /**
     * 显示指定类型的 Fragment
     */
    private void showFragment(int fragmentType) {
        // Re-selecting the visible page does nothing, so a fragment is never replaced by itself;
        // the initial -1 lets the first call through.
        if (currentFragmentType == fragmentType) {
            return;
        }
        currentFragmentType = fragmentType;

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 使用 replace 替换容器中的 Fragment
        Fragment fragment;
        String title;

        // For example, showFragment(2) picks forgetPasswordFragment and its title, while an
        // unlisted value such as 7 takes the default branch and shows SMS login.
        switch (fragmentType) {
            case FRAGMENT_PASSWORD_LOGIN:
                fragment = passwordLoginFragment;
                title = getString(R.string.password_login_title);
                break;
            case FRAGMENT_FORGET_PASSWORD:
                fragment = forgetPasswordFragment;
                title = getString(R.string.forget_password_title);
                break;
            case FRAGMENT_BIND_PHONE:
                fragment = bindPhoneFragment;
                title = getString(R.string.bind_phone_title);
                break;
            case FRAGMENT_SMS_LOGIN:
            default:
                fragment = smsLoginFragment;
                title = getString(R.string.sms_login_title);
                break;
        }

        binding.tvDialogTitle.setText(title);
        // replace removes whatever fragment is in the container; the removed instance stays in its
        // field, and its view is created again when it is shown later.
        transaction.replace(R.id.fl_fragment_container, fragment);

        // commit() schedules the change, so the new fragment is attached after this method
        // returns.
        transaction.commit();
    }

    /**
     * 初始化点击监听
     */
    private void initListeners() {
        binding.ivDialogClose.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released because the fragment can outlive its view.
        binding = null;
    }
}
