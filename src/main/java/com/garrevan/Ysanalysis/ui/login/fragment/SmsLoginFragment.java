/*
 * Runs phone-plus-SMS-code login. It reads the two inputs, checks them locally, and passes
 * requests to a LoginViewModel shared with the host activity. Login and WeChat launch are first
 * routed through DialogHelper along with the two agreement checkboxes. Results come back through
 * LiveData observers tied to the view lifecycle. Those observers start the resend countdown, show
 * dialogs or toasts, or call the listeners the host registered. The login button's enabled state
 * is written both by a text watcher on the two fields and by the loading observer, so whichever
 * runs last decides it.
 */
package com.garrevan.Ysanalysis.ui.login.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppRule;
import com.garrevan.Ysanalysis.databinding.FragmentLoginSmsBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.utils.DialogHelper;
import com.garrevan.Ysanalysis.utils.WeChatHelper;
import com.garrevan.Ysanalysis.utils.helper.CountDownHelper;
import com.garrevan.Ysanalysis.utils.helper.ValidationHelper;

/**
 * 验证码登录 Fragment
 *
 * <p>职责：
 * <ul>
 *   <li>手机号输入</li>
 *   <li>短信验证码输入</li>
 *   <li>发送验证码按钮（带倒计时）</li>
 *   <li>登录/注册按钮</li>
 *   <li>切换到密码登录</li>
 * </ul>
 */
public class SmsLoginFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView; every callback here that touches views
     * goes through it.
     */
    private FragmentLoginSmsBinding binding;
    /**
     * Scoped to the activity, so any other fragment of the same activity that asks for
     * LoginViewModel gets this same instance and its LiveData.
     */
    private LoginViewModel viewModel;
    /**
     * Created in initCountDown before the observers are registered, because the send-code observer
     * calls start on it; released in onDestroyView.
     */
    private CountDownHelper countDownHelper;

    // 监听器接口
    private OnLoginSuccessListener loginSuccessListener;
    /**
     * All three listeners may stay null; each event site checks for null and simply drops the
     * event.
     */
    private OnSwitchToPasswordListener switchToPasswordListener;
    private OnWeChatLoginListener weChatLoginListener;

    /**
     * 登录成功监听器
     */
    public interface OnLoginSuccessListener {
        /**
         * Fired both for a successful SMS login result and for a WeChat result in the BOUND state.
         */
        void onLoginSuccess();
    }

    /**
     * 切换到密码登录监听器
     */
    public interface OnSwitchToPasswordListener {
        void onSwitchToPassword();
    }

    /**
     * 微信登录需要绑定手机号监听器
     * 微信登录成功但未绑定手机号时触发
     */
    public interface OnWeChatLoginListener {
        /**
         * Fired only for a WeChat result whose state is NEED_BIND.
         */
        void onNeedBindPhone();
    }

    /**
     * Listeners are read only when an event fires, so they can be set before or after the view
     * exists.
     */
    public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
        this.loginSuccessListener = listener;
    }

    public void setOnSwitchToPasswordListener(OnSwitchToPasswordListener listener) {
        this.switchToPasswordListener = listener;
    }

    public void setOnWeChatLoginListener(OnWeChatLoginListener listener) {
        this.weChatLoginListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned root
        // itself.
        binding = FragmentLoginSmsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取Activity级别的ViewModel（与父Activity共享）
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);

        // The text watcher sets an initial disabled state during this call. Any loading value the
        // observers receive once the view lifecycle starts can set the login button again
        // afterwards.
        initCountDown();
        initListeners();
        observeViewModel();
        initButtonTransparencyWatcher();
        setupClickableAgreements();
        initWeChatLogin();
    }

    /**
     * 初始化微信登录
     */
    private void initWeChatLogin() {
        // Checked on each view creation. When WeChat is missing, no click listener is attached, so
        // the hidden icon has no action.
        boolean isInstalled = WeChatHelper.isWeChatInstalled(requireContext());

        if (!isInstalled) {
            // 微信未安装，隐藏微信登录入口和分隔符
            binding.ivSmsWechatLogin.setVisibility(View.GONE);
            binding.layoutOtherLoginSms.setVisibility(View.GONE);
            return;
        }

        // 微信已安装，显示微信登录入口和分隔符
        binding.ivSmsWechatLogin.setVisibility(View.VISIBLE);
        binding.layoutOtherLoginSms.setVisibility(View.VISIBLE);

        // 微信登录按钮点击事件（需要检查协议）
        binding.ivSmsWechatLogin.setOnClickListener(v -> {
            // The launch is not run directly; it is handed to DialogHelper as a callback together
            // with both agreement checkboxes.
            DialogHelper.checkAgreementsAndExecute(
                requireContext(),
                binding.cbSmsPrivacy,
                binding.cbSmsUser,
                () -> {
                    // Only a false return is handled here, with a toast. Login outcomes arrive
                    // through the getWeChatLoginResult observer.
                    if (!WeChatHelper.launchWeChatLogin(requireContext())) {
                        Toast.makeText(requireContext(),
                            R.string.wechat_login_failed,
                            Toast.LENGTH_SHORT).show();
                    }
                }
            );
        });
    }

    /**
     * 初始化倒计时
     */
    private void initCountDown() {
        countDownHelper = new CountDownHelper(new CountDownHelper.OnCountDownListener() {
            @Override
            public void onTick(long secondsRemaining) {
                // 倒计时中：禁用按钮并显示剩余秒数
                binding.btnSmsGetCode.setEnabled(false);
                // Formats the resend label with the remaining seconds, so a tick of 59 shows the
                // resend text with 59 in it.
                binding.btnSmsGetCode.setText(getString(R.string.sms_login_resend, secondsRemaining));
            }

            @Override
            public void onFinish() {
                // 倒计时结束：恢复按钮状态
                binding.btnSmsGetCode.setEnabled(true);
                // Restores the original label and re-enables the button so a new code can be
                // requested.
                binding.btnSmsGetCode.setText(R.string.sms_login_get_code);
            }
        });
    }

    /**
     * 初始化按钮透明度监听
     * 仅当手机号和验证码都输入时才启用登录按钮，否则降低透明度
     */
    private void initButtonTransparencyWatcher() {
        android.text.TextWatcher textWatcher = new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same watcher is attached to both fields, so each change to either one
                // re-reads both.
                String phone = binding.etSmsPhone.getText().toString().trim();
                String code = binding.etSmsCode.getText().toString().trim();

                // 两个输入框都有内容时，透明度设为1.0；否则透明度为0.5
                boolean isValid = !phone.isEmpty() && !code.isEmpty();
                // Trimmed values mean whitespace-only input counts as empty. For example, phone
                // "138" with code "" gives isValid false, so the button gets alpha 0.5 and is
                // disabled.
                if (isValid) {
                    // 启用状态，透明度100%
                    setLoginButtonAlpha(1.0f);
                    binding.btnSmsLogin.setEnabled(true);
                } else {
                    // 禁用状态，透明度50%
                    setLoginButtonAlpha(0.5f);
                    binding.btnSmsLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // 绑定到两个输入框
        binding.etSmsPhone.addTextChangedListener(textWatcher);
        binding.etSmsCode.addTextChangedListener(textWatcher);

        // 初始状态设置
        setLoginButtonAlpha(0.5f);
        // The watcher fires only on changes, so the state for the empty fields at start has to be
        // set here.
        binding.btnSmsLogin.setEnabled(false);
    }

    /**
     * 使用背景透明度表现按钮启用/禁用状态
     * @param alpha 透明度 0.0-1.0
     */
    private void setLoginButtonAlpha(float alpha) {
        // Guards against a cleared binding after onDestroyView and a button with no background.
        // The float maps to 0–255 by truncation: 0.5f gives 127 and 1.0f gives 255.
        if (binding != null && binding.btnSmsLogin.getBackground() != null) {
            // 通过背景透明度控制，不改变 View 的 alpha 属性
            binding.btnSmsLogin.getBackground().setAlpha((int) (alpha * 255));
        }
    }

    /**
     * 初始化点击监听器
     */
    private void initListeners() {
        // 发送验证码
        binding.btnSmsGetCode.setOnClickListener(v -> sendSmsCode());

        // 登录/注册
        binding.btnSmsLogin.setOnClickListener(v -> login());

        // 切换到密码登录
        binding.tvSmsSwitchPassword.setOnClickListener(v -> {
            // 清空输入框
            binding.etSmsPhone.setText("");
            // Clearing the fields triggers the watcher, which disables and dims the login button
            // again.
            binding.etSmsCode.setText("");
            // 清除 ViewModel 缓存的数据
            viewModel.clearLiveData();
            // 通知监听器切换到密码登录
            if (switchToPasswordListener != null) {
                // Fields and ViewModel data are cleared before the host switches, so the password
                // view does not inherit this screen's input or results.
                switchToPasswordListener.onSwitchToPassword();
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        String phone = binding.etSmsPhone.getText().toString().trim();

        // 手机号校验
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        // TextUtils.isEmpty treats both null and "" as "no error", so only a non-empty message
        // blocks sending.
        if (!android.text.TextUtils.isEmpty(phoneError)) {
            // The dialog replaces the request, so viewModel.sendSmsCode is never called with an
            // invalid phone.
            DialogHelper.showSingleButtonDialog(requireContext(), "提示", phoneError, "确定", null, true);
            return;
        }

        // 调用 ViewModel 发送验证码
        viewModel.sendSmsCode(phone);
    }

    /**
     * 执行登录/注册
     */
    private void login() {
        // Checked again here even though the button is enabled only for non-empty fields, because
        // non-empty input can still fail the format checks.
        String phone = binding.etSmsPhone.getText().toString().trim();
        String code = binding.etSmsCode.getText().toString().trim();

        // 手机号校验
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        if (!android.text.TextUtils.isEmpty(phoneError)) {
            DialogHelper.showSingleButtonDialog(requireContext(), "提示", phoneError, "确定", null, true);
            return;
        }

        // 验证码校验
        String codeError = ValidationHelper.getSmsCodeErrorMsg(code);
        // The phone check runs first, so when both fields are wrong only the phone message is
        // shown.
        if (!android.text.TextUtils.isEmpty(codeError)) {
            DialogHelper.showSingleButtonDialog(requireContext(), "提示", codeError, "确定", null, true);
            return;
        }

        // 检查协议并登录
        checkAgreementAndLogin(phone, code);
    }

    /**
     * 检查协议勾选状态并执行登录
     */
    private void checkAgreementAndLogin(String phone, String code) {
        // phone and code are the values captured at click time, so edits made while the agreement
        // dialog is open do not change what is sent.
        DialogHelper.checkAgreementsAndExecute(
            requireContext(),
            binding.cbSmsPrivacy,
            binding.cbSmsUser,
            () -> viewModel.loginBySms(phone, code)
        );
    }

    /**
     * 观察 ViewModel 数据变化
     */
    private void observeViewModel() {
        // 发送验证码结果
        viewModel.getSendCodeResult().observe(getViewLifecycleOwner(), result -> {
            // Null values are skipped, so a cleared result triggers neither a toast nor a dialog.
            if (result == null) return;

            if (result.isSuccess()) {
                // 发送成功：显示 Toast，启动倒计时
                Toast.makeText(requireContext(), R.string.toast_send_code_success, Toast.LENGTH_SHORT).show();
                // The countdown starts only after a successful send; a failed send leaves the
                // button usable at once.
                countDownHelper.start();
            } else {
                // 发送失败：显示错误对话框
                DialogHelper.showSingleButtonDialog(
                    requireContext(),
                    "提示",
                    result.getErrorMsg(),
                    "确定",
                    null,
                    true
                );
            }
        });

        // 登录结果
        viewModel.getLoginResult().observe(getViewLifecycleOwner(), result -> {
            // Null results are ignored just as for the send-code result.
            if (result == null) return;

            if (result.isSuccess()) {
                // 登录成功
                if (loginSuccessListener != null) {
                    loginSuccessListener.onLoginSuccess();
                }
            } else {
                // 登录失败：有错误信息时显示对话框
                String errorMsg = result.getErrorMsg();
                // A failure with an empty or null message shows nothing, so the user sees no
                // dialog for it.
                if (!android.text.TextUtils.isEmpty(errorMsg)) {
                    DialogHelper.showSingleButtonDialog(
                        requireContext(),
                        "提示",
                        errorMsg,
                        "确定",
                        null,
                        true
                    );
                }
            }
        });

        // 加载状态
        viewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> {
            // A null loading value leaves both buttons untouched.
            if (isLoading != null) {
                binding.btnSmsLogin.setEnabled(!isLoading);
                if (countDownHelper != null) {
                    // When loading ends, the get-code button is re-enabled here even
                    // mid-countdown; the next onTick then disables it again.
                    binding.btnSmsGetCode.setEnabled(!isLoading);
                }
            }
        });

        // 微信登录结果
        viewModel.getWeChatLoginResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) return;

            // There is no default branch, so a state other than these three produces no reaction.
            switch (result.getState()) {
                case BOUND:
                    // 已绑定：登录成功
                    if (loginSuccessListener != null) {
                        loginSuccessListener.onLoginSuccess();
                    }
                    break;

                case NEED_BIND:
                    // 需要绑定手机号：通知监听器
                    if (weChatLoginListener != null) {
                        weChatLoginListener.onNeedBindPhone();
                    }
                    break;

                case ERROR:
                    // 错误：显示吐司提示
                    Toast.makeText(requireContext(), R.string.wechat_login_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        });
    }

    /**
     * 设置协议复选框可点击文本
     * 点击前缀文字切换复选框状态，点击协议名称跳转到协议详情
     */
    private void setupClickableAgreements() {
        // Each agreement line is built as prefix + name, and the prefix length is the boundary
        // between the two clickable spans.
        String prefix = getString(R.string.agreement_prefix);
        String privacyName = getString(R.string.privacy_policy_text);
        String userName = getString(R.string.user_agreement_text);

        // 处理隐私协议
        String privacyFull = prefix + privacyName;
        SpannableString privacySpannable = new SpannableString(privacyFull);

        // 前缀区域点击，切换复选框状态
        int checkboxStart = 0;
        // For example, a 5-character prefix and a 4-character name give a toggle span over [0,5)
        // and a link span over [5,9).
        int checkboxEnd = prefix.length();
        privacySpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 切换复选框状态
                binding.cbSmsPrivacy.setChecked(!binding.cbSmsPrivacy.isChecked());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Drawn white with no underline so the prefix reads as plain text even though it
                // is clickable.
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(false);
            }
        }, checkboxStart, checkboxEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 协议名称点击，跳转到协议内容
        int linkStart = prefix.length();
        int linkEnd = privacyFull.length();
        privacySpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 1 is the rule id looked up in the cached AppConfig rules; the label is used only
                // if that rule has no title.
                openWebView(1, "隐私协议"); // type=1 隐私协议
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#1E88E5"));
                ds.setUnderlineText(true);
            }
        }, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvSmsPrivacy.setText(privacySpannable);
        // LinkMovementMethod is what lets ClickableSpan receive taps; the transparent highlight
        // stops a colored background from flashing on press.
        binding.tvSmsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvSmsPrivacy.setHighlightColor(Color.TRANSPARENT);

        // 处理用户协议
        String userFull = prefix + userName;
        // Built the same way as the privacy line, with the same span boundaries based on the
        // prefix length.
        SpannableString userSpannable = new SpannableString(userFull);

        // 前缀区域点击，切换复选框状态
        userSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 切换复选框状态
                binding.cbSmsUser.setChecked(!binding.cbSmsUser.isChecked());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(false);
            }
        }, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 协议名称点击，跳转到协议内容
        userSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Rule id 2 selects the user agreement entry in AppConfig rules.
                openWebView(2, "用户协议"); // type=2 用户协议
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#1E88E5"));
                ds.setUnderlineText(true);
            }
        }, prefix.length(), userFull.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvSmsUser.setText(userSpannable);
        binding.tvSmsUser.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvSmsUser.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 打开 WebView 显示协议内容
     * 从 AppConfig 的 rules 中获取指定的 url
     * @param ruleId 规则 ID（1=隐私协议, 2=用户协议）
     * @param defaultTitle 默认标题
     */
    private void openWebView(int ruleId, String defaultTitle) {
        // getContext returns null once the fragment is detached, and a click arriving then is
        // ignored.
        if (getContext() == null) return;

        // 从缓存获取 AppConfig
        AppConfig appConfig = AppPreferences.getAppConfig(getContext());
        // If no config has been cached, or it holds no rules, the tap does nothing.
        if (appConfig == null || appConfig.getRules() == null) {
            return;
        }

        // 从 rules 中查找对应的规则
        String url = null;
        String title = defaultTitle;

        // The first rule with a matching id wins; a title that is null or empty falls back to
        // defaultTitle.
        for (AppRule rule : appConfig.getRules()) {
            if (rule.getId() == ruleId) {
                // The rule's content is used as the URL for the WebView.
                url = rule.getContent();
                // 使用 AppRule 的 title（如果有的话）
                if (rule.getTitle() != null && !rule.getTitle().isEmpty()) {
                    title = rule.getTitle();
                }
                break;
            }
        }

        // If no rule matches, or its content is empty, no activity is started.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_URL, url);
            intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 释放倒计时资源
        if (countDownHelper != null) {
            // Released before binding is cleared, because its tick and finish callbacks write to
            // binding.
            countDownHelper.release();
        }
        // Dropping the binding lets the view hierarchy be collected while the fragment instance
        // itself may be kept.
        binding = null;
    }
}
