/*
 * Runs the password login screen: a shared TextWatcher enables the login button only when both
 * trimmed fields are non-empty, and a click passes through login(), which checks the account, the
 * password and both agreement checkboxes before calling the ViewModel. Results come back on
 * LiveData that observeViewModel handles, either telling the host through a listener or showing a
 * dialog. The ViewModel is scoped to the activity, so other fragments of that activity share it,
 * which is why the switch handlers clear the inputs and the ViewModel's data before handing off.
 * WeChat login is launched through WeChatHelper, and its outcome arrives on a separate LiveData.
 * Every view access goes through binding, which is valid only between onCreateView and
 * onDestroyView.
 */
package com.garrevan.Ysanalysis.ui.login.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppRule;
import com.garrevan.Ysanalysis.databinding.FragmentLoginPasswordBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.utils.DialogHelper;
import com.garrevan.Ysanalysis.utils.WeChatHelper;
import com.garrevan.Ysanalysis.utils.helper.ValidationHelper;

/**
 * The host activity wires navigation and success handling through the four setter-injected
 * listener interfaces declared here.
 */
public class PasswordLoginFragment extends Fragment {

    /**
     * Non-null only from onCreateView until onDestroyView clears it, so callbacks that may run
     * later must guard against null.
     */
    private FragmentLoginPasswordBinding binding;
    private LoginViewModel viewModel;
    /**
     * Flipped first on each toggle, then read to pick the input type and the eye icon.
     */
    private boolean isPasswordVisible = false;

    /**
     * These listeners stay null until the host sets them, and every call site checks for null, so
     * an unset listener just makes that action do nothing.
     */
    private OnLoginSuccessListener loginSuccessListener;
    private OnSwitchToSmsListener switchToSmsListener;
    private OnSwitchToForgetListener switchToForgetListener;
    private OnWeChatLoginListener weChatLoginListener;

    public interface OnLoginSuccessListener {
        void onLoginSuccess();
    }

    public interface OnSwitchToSmsListener {
        void onSwitchToSms();
    }

    public interface OnSwitchToForgetListener {
        void onSwitchToForget();
    }

    public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
        this.loginSuccessListener = listener;
    }

    public void setOnSwitchToSmsListener(OnSwitchToSmsListener listener) {
        this.switchToSmsListener = listener;
    }

    public void setOnSwitchToForgetListener(OnSwitchToForgetListener listener) {
        this.switchToForgetListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLoginPasswordBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing the activity as owner returns the same LoginViewModel instance to every fragment
        // of that activity that asks for it.
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        initListeners();
        observeViewModel();

        // Runs after initListeners and ends by disabling the button, so the form starts locked
        // until both fields hold text.
        initButtonTransparencyWatcher();

        setupClickableAgreements();

        // 初始化微信登录按钮
        initWeChatLogin();
    }

    /**
     * 初始化微信登录
     */
    private void initWeChatLogin() {
        // Without WeChat the icon and the whole other-login section are hidden, and the early
        // return leaves no click listener attached.
        if (!WeChatHelper.isWeChatInstalled(requireContext())) {
            // 微信未安装，隐藏微信相关UI
            binding.ivPasswordWechatLogin.setVisibility(View.GONE);
            binding.layoutOtherLoginPw.setVisibility(View.GONE);  // 隐藏整个"其他登录方式"区域
            return;
        }

        // 微信已安装，显示按钮并设置点击事件
        binding.ivPasswordWechatLogin.setVisibility(View.VISIBLE);
        binding.layoutOtherLoginPw.setVisibility(View.VISIBLE);  // 显示整个"其他登录方式"区域
        binding.ivPasswordWechatLogin.setOnClickListener(v -> {
            // The launch runs only after both agreement checkboxes pass DialogHelper's check. A
            // false return only means launching failed; the real login result arrives later
            // through getWeChatLoginResult.
            DialogHelper.checkAgreementsAndExecute(requireContext(),
                    binding.cbPasswordPrivacy, binding.cbPasswordUser, () -> {
                        boolean success = WeChatHelper.launchWeChatLogin(requireContext());
                        if (!success) {
                            Toast.makeText(requireContext(), R.string.wechat_login_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
        });
    }

    private void initButtonTransparencyWatcher() {
        // 设置输入监听器：当账号或密码变化时，检查是否都有值，并设置按钮透明度
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same watcher is attached to both fields, so both are re-read on every change
                // no matter which one fired. For example, account "abc" with password "   " trims
                // to an empty password, giving alpha 0.5 and a disabled button.
                String account = binding.etPasswordAccount.getText().toString().trim();
                String password = binding.etPasswordPassword.getText().toString().trim();

                // 如果账号和密码都有值，按钮完全不透明；否则半透明
                boolean canEnable = !account.isEmpty() && !password.isEmpty();

                if (canEnable) {
                    // 两个框都有值，按钮完全不透明
                    setLoginButtonAlpha(1.0f);
                    binding.btnPasswordLogin.setEnabled(true);
                } else {
                    // 有框为空，按钮半透明（0.5）
                    setLoginButtonAlpha(0.5f);
                    binding.btnPasswordLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        binding.etPasswordAccount.addTextChangedListener(watcher);
        binding.etPasswordPassword.addTextChangedListener(watcher);

        // 初始状态：半透明
        setLoginButtonAlpha(0.5f);
        binding.btnPasswordLogin.setEnabled(false);
    }

    /**
     * 设置登录按钮透明度（保持背景形状）
     */
    private void setLoginButtonAlpha(float alpha) {
        // Only the background drawable's alpha changes, so the label stays opaque and the
        // background keeps its shape. 0.5f gives (int) 127.5, which is 127. The null check covers
        // calls made after onDestroyView has released the binding.
        if (binding != null && binding.btnPasswordLogin.getBackground() != null) {
            binding.btnPasswordLogin.getBackground().setAlpha((int) (alpha * 255));
        }
    }

    private void initListeners() {
        binding.btnPasswordLogin.setOnClickListener(v -> {
            login();
        });

        binding.ivPasswordToggle.setOnClickListener(v -> {
            togglePasswordVisibility();
        });

        // Clearing both fields fires the watcher, which disables the button again. clearLiveData
        // resets the shared ViewModel's data before the host switches screens.
        binding.tvPasswordSwitchSms.setOnClickListener(v -> {
            // 清空输入框内容
            binding.etPasswordAccount.setText("");
            binding.etPasswordPassword.setText("");

            viewModel.clearLiveData();
            if (switchToSmsListener != null) {
                switchToSmsListener.onSwitchToSms();
            }
        });

        binding.tvPasswordSwitchForget.setOnClickListener(v -> {
            // 清空输入框内容
            binding.etPasswordAccount.setText("");
            binding.etPasswordPassword.setText("");

            viewModel.clearLiveData();
            if (switchToForgetListener != null) {
                switchToForgetListener.onSwitchToForget();
            }
        });
    }

    private void togglePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible;
        if (isPasswordVisible) {
            // Only the variation flag changes between visible and masked; TYPE_CLASS_TEXT stays
            // set in both cases.
            binding.etPasswordPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            binding.ivPasswordToggle.setImageResource(R.drawable.eye);
        } else {
            binding.etPasswordPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.ivPasswordToggle.setImageResource(R.drawable.eye_slash);
        }
        // 光标移到末尾
        binding.etPasswordPassword.setSelection(binding.etPasswordPassword.getText().length());
    }

    private void login() {
        // Trimming means surrounding spaces are never sent, and a whitespace-only entry counts as
        // empty.
        String account = binding.etPasswordAccount.getText().toString().trim();
        String password = binding.etPasswordPassword.getText().toString().trim();

        // 校验账号
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(requireContext(), R.string.toast_account_empty, Toast.LENGTH_SHORT).show();
            // An empty account shows both a toast and a dialog with the same message, then stops
            // before the password check.
            DialogHelper.showSingleButtonDialog(requireContext(), "提示", getString(R.string.toast_account_empty), "确定", null, true);
            return;
        }
        // 校验密码
        String error = ValidationHelper.getPasswordErrorMsg(password);
        if (!TextUtils.isEmpty(error)) {
            DialogHelper.showSingleButtonDialog(requireContext(), "提示", error, "确定", null, true);
            return;
        }
        // 协议校验
        checkAgreementAndLogin(account, password);
    }

    private void checkAgreementAndLogin(String account, String password) {
        // loginByPassword is called only if DialogHelper's agreement check passes, so a request
        // can start only after both field checks and this check.
        DialogHelper.checkAgreementsAndExecute(requireContext(),
                binding.cbPasswordPrivacy, binding.cbPasswordUser,
                () -> viewModel.loginByPassword(account, password));
    }

    private void observeViewModel() {
        // Bound to the view lifecycle, so the observer is removed in onDestroyView and cannot
        // touch a null binding afterwards. A null result is skipped.
        viewModel.getLoginResult().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                if (result.isSuccess()) {
                    if (loginSuccessListener != null) {
                        loginSuccessListener.onLoginSuccess();
                    }
                } else {
                    DialogHelper.showSingleButtonDialog(requireContext(), "登录失败", result.getErrorMsg(), "确定", null, true);
                }
            }
        });

        viewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> {
            // The button is disabled while a request is in progress, which blocks duplicate
            // submissions, and enabled again when loading reports false.
            binding.btnPasswordLogin.setEnabled(!isLoading);
        });

        // 监听微信登录状态变化
        viewModel.getWeChatLoginResult().observe(getViewLifecycleOwner(), event -> {
            if (event != null) {
                // States other than BOUND, NEED_BIND and ERROR match no case and are ignored.
                switch (event.getState()) {
                    case BOUND:
                        // 已绑定，登录成功
                        if (loginSuccessListener != null) {
                            loginSuccessListener.onLoginSuccess();
                        }
                        break;
                    case NEED_BIND:
                        // 需要绑定手机号
                        if (weChatLoginListener != null) {
                            // Phone binding is left to the host; if no listener is set, this state
                            // has no visible effect.
                            weChatLoginListener.onNeedBindPhone();
                        }
                        break;
                    case ERROR:
                        Toast.makeText(requireContext(), R.string.wechat_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 微信登录监听器
     */
    public interface OnWeChatLoginListener {
        void onNeedBindPhone();
    }

    public void setOnWeChatLoginListener(OnWeChatLoginListener listener) {
        this.weChatLoginListener = listener;
    }

    private void setupClickableAgreements() {
        // 从资源中获取文本
        String prefix = getString(R.string.agreement_prefix);
        String privacyText = getString(R.string.privacy_policy_text);
        String userText = getString(R.string.user_agreement_text);

        // 设置隐私框处理
        String privacyFullText = prefix + privacyText;
        SpannableString privacySpannable = new SpannableString(privacyFullText);
        int prefixEnd = prefix.length();

        // 点击前缀文字 -> 勾选复选框
        ClickableSpan prefixSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Tapping the prefix text flips the checkbox, so it acts like part of the
                // checkbox.
                binding.cbPasswordPrivacy.setChecked(!binding.cbPasswordPrivacy.isChecked());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFFFFFFF); // 白色
                ds.setUnderlineText(false); // 不加下划线
            }
        };
        // EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at its edges.
        privacySpannable.setSpan(prefixSpan, 0, prefixEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 点击隐私协议名字 -> 打开隐私协议
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // rule id 1 = 隐私协议
                openWebView(1, "隐私协议");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#1E88E5")); // 蓝色
                ds.setUnderlineText(true); // 加下划线
            }
        };
        privacySpannable.setSpan(privacySpan, prefixEnd, prefixEnd + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvPasswordPrivacy.setText(privacySpannable);
        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod.
        binding.tvPasswordPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // A highlight colour of 0 is fully transparent, so tapped spans show no coloured
        // background.
        binding.tvPasswordPrivacy.setHighlightColor(0);

        // 设置用户协议框处理
        String userFullText = prefix + userText;
        // Reuses prefixEnd from the privacy text, which holds because both strings start with the
        // same prefix.
        SpannableString userSpannable = new SpannableString(userFullText);

        // 点击前缀文字 -> 勾选复选框
        userSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 切换复选框状态
                binding.cbPasswordUser.setChecked(!binding.cbPasswordUser.isChecked());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFFFFFFF);
                ds.setUnderlineText(false);
            }
        }, 0, prefixEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 点击用户协议名字 -> 打开用户协议
        userSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // rule id 2 = 用户协议
                openWebView(2, "用户协议");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#1E88E5"));
                ds.setUnderlineText(true);
            }
        }, prefixEnd, prefixEnd + userText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvPasswordUser.setText(userSpannable);
        binding.tvPasswordUser.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvPasswordUser.setHighlightColor(0);
    }

    private void openWebView(int ruleId, String defaultTitle) {
        // getContext returns null when the fragment is not attached, and then nothing is opened.
        if (getContext() == null) return;
        // The first stored rule whose id matches supplies the URL and, if not blank, the title.
        // Otherwise defaultTitle is kept. No activity opens when the config, the rules list, a
        // matching rule or its content is missing. For example, rule 2 with an empty title opens
        // its content under "用户协议".
        AppConfig appConfig = AppPreferences.getAppConfig(getContext());
        if (appConfig != null && appConfig.getRules() != null) {
            String url = null;
            String title = defaultTitle;
            for (AppRule rule : appConfig.getRules()) {
                if (rule.getId() == ruleId) {
                    url = rule.getContent();
                    if (rule.getTitle() != null && !rule.getTitle().isEmpty()) {
                        title = rule.getTitle();
                    }
                    break;
                }
            }
            if (url != null && !url.isEmpty()) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, url);
                intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding after the view is destroyed lets the old view hierarchy be freed.
        binding = null;
    }
}
