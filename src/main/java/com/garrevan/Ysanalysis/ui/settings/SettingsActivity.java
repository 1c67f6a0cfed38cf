/*
 * Runs the settings screen and two sub-pages, change password and delete account, all inside one
 * activity by switching which scroll view is visible. The isShowingChangePassword and
 * isShowingDeleteAccount flags record the current page; the toolbar arrow, the back key, the
 * countdown and the cancel buttons all read them. Clicks check input with ValidationHelper and
 * then call SettingsViewModel, and LiveData observers show the results as toasts, a countdown, a
 * page change or finish(). User and account data are reloaded on every onResume and copied into
 * the identity cards of the sub-pages. A single CountDownTimer field is shared by both send-code
 * buttons.
 */
package com.garrevan.Ysanalysis.ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppRule;
import com.garrevan.Ysanalysis.databinding.ActivitySettingsBinding;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.utils.DensityUtils;
import com.garrevan.Ysanalysis.utils.helper.ValidationHelper;

import java.util.Locale;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 设置页面 Activity
 * <p>
 * 展示用户信息（UID、VIP到期、手机号）、功能菜单（修改密码、隐私政策、用户协议、注销账号）、退出登录按钮。
 * 同时内嵌修改密码页面、注销账号页面，通过页面切换实现子页面效果。
 * <p>
 * 页面切换说明：
 * - 第一页（设置）：显示设置内容，修改密码/注销账号页面隐藏
 * - 第二页（修改密码）：隐藏设置内容，显示修改密码布局，标题改为"修改密码"，
 *   标题栏返回按钮点击后返回第一页
 * - 第三页（注销账号）：与第二页类似，显示注销账号布局，标题改为"注销账号"，
 *   底部发送验证码 + 确认注销按钮
 */
public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";
    /**
     * 设计稿基准宽度（dp）
     */
    private static final float DESIGN_WIDTH_DP = 480f;
    /**
     * Length of the resend-code lockout in seconds; startCountDown turns it into 60 × 1000L =
     * 60000 ms, using a long so the multiplication cannot overflow int.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private ActivitySettingsBinding binding;
    private SettingsViewModel viewModel;
    /**
     * Holds at most one running timer, because startCountDown cancels the old one before creating
     * a new one. It is not set back to null when a page is left, so later calls to
     * showSettingsPage still reset both buttons.
     */
    private CountDownTimer countDownTimer;
    /**
     * 当前是否显示的是修改密码页面（第二页）
     */
    private boolean isShowingChangePassword = false;
    /**
     * 当前是否显示的是注销账号页面（第三页）
     */
    private boolean isShowingDeleteAccount = false;
    /**
     * 修改密码页面密码是否可见
     */
    private boolean isPasswordVisible = false;

    /**
     * Setup order matters: density is adjusted before the layout is inflated, and the binding and
     * view model must exist before the listeners and observers that use them are registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 按设计稿宽度适配屏幕密度
        DensityUtils.setCustomDensity(this, getApplication(), DESIGN_WIDTH_DP);
        super.onCreate(savedInstanceState);

        // 启用 Edge-to-Edge（全面屏沉浸）
        EdgeToEdge.enable(this);

        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Scoped to this activity, so the view model and its LiveData survive configuration
        // changes and the observers added below get the latest values again.
        viewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        // 设置 Edge-to-Edge 系统栏适配
        setupSystemBars();

        // 设置 Toolbar
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Same rule as the back-key callback: on a sub-page, go back to the settings page; on the
        // settings page, close the activity.
        binding.toolbar.setNavigationOnClickListener(v -> {
            // 如果在子页面，返回设置页面；否则关闭当前页面
            if (isShowingChangePassword || isShowingDeleteAccount) {
                showSettingsPage();
            } else {
                finish();
            }
        });

        initViews();
        setupClickListeners();
        setupObservers();
        setupBackPressedHandler();
    }

    /**
     * 每次页面可见时重新加载用户数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel != null) {
            viewModel.loadUserData();
        }
    }

    /**
     * 设置系统栏适配（Edge-to-Edge 全面屏沉浸）
     * <p>
     * 根布局设置左、右、底部 padding；toolbar 设置顶部 padding 为状态栏高度
     */
    private void setupSystemBars() {
        // 根布局适配左、右、底
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top padding stays 0 because the toolbar takes the status-bar inset below. The
            // listener returns the insets without consuming them, so they still reach the toolbar.
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            return windowInsets;
        });

        // toolbar 适配顶部（状态栏高度），让内容在状态栏下方正常显示
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only the top padding is replaced and the other sides keep their layout values.
            // Because the top is set rather than added, repeated inset passes do not make it grow.
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return windowInsets;
        });
    }

    /**
     * 初始化 Views
     */
    private void initViews() {
        // Blank placeholders until the user LiveData delivers data; VIP starts as not opened until
        // an account arrives.
        binding.tvSettingsUserId.setText("");
        binding.tvSettingsVipExpire.setText(R.string.settings_vip_not_open);
        binding.tvSettingsPhone.setText("");

        // 确保默认显示设置页面
        showSettingsPage();
    }

    /**
     * 设置 LiveData 观察者
     */
    private void setupObservers() {
        // 用户信息变化
        viewModel.getUserLiveData().observe(this, user -> {
            // The nickname goes into the fields labelled user ID. A null nickname or an empty
            // phone leaves the earlier text in place instead of clearing it.
            if (user != null) {
                if (user.getNickname() != null) {
                    binding.tvSettingsUserId.setText(user.getNickname());
                    binding.tvChangePasswordUserId.setText(user.getNickname());
                }
                if (user.getMobilePhone() != null && !user.getMobilePhone().isEmpty()) {
                    binding.tvSettingsPhone.setText(user.getMobilePhone());
                    binding.tvChangePasswordPhone.setText(user.getMobilePhone());
                }
            }
        });

        // 账号信息变化
        viewModel.getAccountLiveData().observe(this, account -> {
            // A null account or an unparseable expire time throws inside this block, and the outer
            // catch then shows not opened.
            try {
                // status为0说明没有VIP，显示未开通
                if ("0".equals(account.getStatus())) {
                    // The string is compared from the constant side, so a null status skips this
                    // branch and falls through to the expire-time path.
                    binding.tvSettingsVipExpire.setText(R.string.settings_vip_not_open);
                    binding.tvChangePasswordVipExpire.setText(R.string.settings_vip_not_open);
                } else {
                    // 其他状态显示到期日期
                    String expireTime = account.getExpireTime();
                    if (expireTime != null && !expireTime.isEmpty()) {
                        // 格式化日期为yyyy-MM-dd
                        String formattedDate;
                        try {
                            // An ISO-8601 timestamp with an offset is first moved to the device
                            // time zone and then cut to its date, so a time near midnight can land
                            // on the next or previous day.
                            OffsetDateTime offsetDateTime = OffsetDateTime.parse(expireTime);
                            formattedDate = offsetDateTime.atZoneSameInstant(ZoneId.systemDefault())
                                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA));
                        } catch (Exception e) {
                            // Fallback for the English text form, such as month abbreviation, day,
                            // year and a 12-hour time with AM/PM. It carries no zone, so its date
                            // part is kept as is. If this also fails, the outer catch handles it.
                            LocalDateTime localDateTime = LocalDateTime.parse(expireTime,
                                    DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", Locale.US));
                            formattedDate = localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA));
                        }
                        // The change-password card is updated here too, so it stays right even if
                        // it is already showing.
                        binding.tvSettingsVipExpire.setText(formattedDate);
                        binding.tvChangePasswordVipExpire.setText(formattedDate);
                    } else {
                        binding.tvSettingsVipExpire.setText(R.string.settings_vip_not_open);
                        binding.tvChangePasswordVipExpire.setText(R.string.settings_vip_not_open);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                binding.tvSettingsVipExpire.setText(R.string.settings_vip_not_open);
                binding.tvChangePasswordVipExpire.setText(R.string.settings_vip_not_open);
            }
        });

        // 退出登录成功
        viewModel.getLogoutEventLiveData().observe(this, success -> {
            // The Boolean is null-checked and unboxed; only true closes the screen after the
            // logout toast.
            if (success != null && success) {
                Toast.makeText(this, R.string.toast_logout_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // 发送验证码成功
        viewModel.getSendCodeEventLiveData().observe(this, success -> {
            // Both send-code events start the same countdown; startCountDown picks which button to
            // lock from the page flags.
            if (success != null && success) {
                Toast.makeText(this, R.string.toast_send_code_success, Toast.LENGTH_SHORT).show();
                startCountDown();
            }
        });

        // 发送注销账号验证码成功
        viewModel.getSendDeleteCodeEventLiveData().observe(this, success -> {
            if (success != null && success) {
                Toast.makeText(this, R.string.toast_send_code_success, Toast.LENGTH_SHORT).show();
                startCountDown();
            }
        });

        // 注销账号成功
        viewModel.getDeleteAccountEventLiveData().observe(this, success -> {
            // A deleted account closes this screen.
            if (success != null && success) {
                Toast.makeText(this, R.string.toast_delete_account_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // 修改密码成功
        viewModel.getChangePasswordEventLiveData().observe(this, success -> {
            // After a password change succeeds, showSettingsPage also clears the code and password
            // inputs and resets the send-code buttons.
            if (success != null && success) {
                Toast.makeText(this, R.string.toast_change_password_success, Toast.LENGTH_SHORT).show();
                // 修改成功后返回设置页面
                showSettingsPage();
            }
        });

        // 错误信息
        viewModel.getErrorLiveData().observe(this, errorMsg -> {
            // Any non-null message is shown as a toast, whichever request produced it.
            if (errorMsg != null) {
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置点击事件监听器
     */
    private void setupClickListeners() {
        // 修改密码
        binding.rlSettingsChangePassword.setOnClickListener(v -> onChangePasswordClick());

        // 隐私政策
        binding.rlSettingsPrivacyPolicy.setOnClickListener(v -> onPrivacyPolicyClick());

        // 用户协议
        binding.rlSettingsUserAgreement.setOnClickListener(v -> onUserAgreementClick());

        // 注销账号
        binding.rlSettingsLogoutAccount.setOnClickListener(v -> onLogoutAccountClick());

        // 退出登录
        binding.btnSettingsLogout.setOnClickListener(v -> onLogoutClick());

        // 发送验证码（修改密码页）
        binding.tvChangePasswordSendCode.setOnClickListener(v -> onSendCodeClick());

        // 密码可见切换开关（修改密码页）
        binding.ivChangePasswordToggle.setOnClickListener(v -> togglePasswordVisibility());

        // 取消（修改密码页）
        binding.btnChangePasswordCancel.setOnClickListener(v -> showSettingsPage());

        // 确认（修改密码页）
        binding.btnChangePasswordConfirm.setOnClickListener(v -> onConfirmClick());

        // 发送验证码（注销账号页）
        binding.tvDeleteAccountSendCode.setOnClickListener(v -> onDeleteSendCodeClick());

        // 取消（注销账号页）
        binding.btnDeleteAccountCancel.setOnClickListener(v -> showSettingsPage());

        // 确认注销（注销账号页）
        binding.btnDeleteAccountConfirm.setOnClickListener(v -> onDeleteConfirmClick());
    }

    /**
     * 修改密码点击
     */
    private void onChangePasswordClick() {
        showChangePasswordPage();
    }

    /**
     * 隐私政策点击
     * <p>
     * 从缓存的 AppConfig 中读取 ID=1 的隐私政策 URL，
     * 读取失败时显示 Toast
     */
    private void onPrivacyPolicyClick() {
        // Rule id 1 is looked up for the privacy policy; a missing config, a missing rule or empty
        // content all lead to the toast instead of opening the web view.
        String url = getUrlFromAppConfig(1);
        if (url != null && !url.isEmpty()) {
            WebViewActivity.start(this, url, getString(R.string.settings_privacy_policy));
        } else {
            Toast.makeText(this, "无法获取隐私政策链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用户协议点击
     * <p>
     * 从缓存的 AppConfig 中读取 ID=2 的用户协议 URL，
     * 读取失败时显示 Toast
     */
    private void onUserAgreementClick() {
        String url = getUrlFromAppConfig(2);
        if (url != null && !url.isEmpty()) {
            WebViewActivity.start(this, url, getString(R.string.settings_user_agreement));
        } else {
            Toast.makeText(this, "无法获取用户协议链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注销账号菜单点击 — 先弹确认对话框，确认后跳转到注销账号页面
     */
    private void onLogoutAccountClick() {
        // The delete-account page opens only after the user confirms; the null negative listener
        // just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("注销账号")
                .setMessage(R.string.settings_logout_account_confirm)
                .setPositiveButton(R.string.common_confirm, (dialog, which) ->
                        showDeleteAccountPage())
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    /**
     * 退出登录点击
     */
    private void onLogoutClick() {
        // Logout runs only on confirmation; the screen closes later, in the logout-event observer.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(R.string.settings_logout_confirm)
                .setPositiveButton(R.string.common_confirm, (dialog, which) -> viewModel.logout())
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    /**
     * 从 AppConfig 的 rules 列表中根据 ruleId 获取 content 字段（即 URL）
     * <p>
     * 从 {@link AppPreferences} 读取缓存的 AppConfig 并遍历 rules 列表查找对应 id 的规则。
     *
     * @param ruleId 规则 ID（1=隐私政策, 2=用户协议）
     * @return 规则对应的 URL，未找到时返回 null
     */
    private String getUrlFromAppConfig(int ruleId) {
        // Reads the cached config on every click, so it reflects whatever AppPreferences holds at
        // that moment.
        AppConfig appConfig = AppPreferences.getAppConfig(this);
        if (appConfig == null || appConfig.getRules() == null) {
            return null;
        }
        // The first rule with a matching id wins, even if its content is null; callers check for
        // null and empty.
        for (AppRule rule : appConfig.getRules()) {
            if (rule.getId() == ruleId) {
                return rule.getContent();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no tick or finish callback touches views after destroy; the
        // binding is cleared after that.
        super.onDestroy();
        // 释放 CountDownTimer，防止内存泄漏
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 释放 ViewBinding 引用，防止内存泄漏
        binding = null;
    }

    // ========== 页面切换方法 ==========

    /**
     * 显示设置页面（第一页）
     * <p>
     * 隐藏修改密码/注销账号页面，显示设置内容
     */
    private void showSettingsPage() {
        // Both flags are cleared together, so the back key and the toolbar arrow will finish the
        // activity from here.
        isShowingChangePassword = false;
        isShowingDeleteAccount = false;
        binding.toolbarTitle.setText(R.string.settings_title);

        // 显示设置内容，隐藏修改密码/注销账号页面
        binding.scrollViewSettings.setVisibility(View.VISIBLE);
        binding.scrollViewChangePassword.setVisibility(View.GONE);
        binding.scrollViewDeleteAccount.setVisibility(View.GONE);

        // 恢复设置菜单卡片和底部按钮的显示
        binding.llSettingsMenuCard.setVisibility(View.VISIBLE);
        binding.btnSettingsLogout.setVisibility(View.VISIBLE);

        // 清空修改密码/注销账号输入框
        binding.etChangePasswordCode.setText("");
        // Inputs are cleared on every return, so going back into a sub-page never shows an earlier
        // code or password.
        binding.etChangePasswordNewPassword.setText("");
        binding.etDeleteAccountCode.setText("");

        // 停止倒计时并恢复两个发送验证码按钮
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Buttons are reset only if a timer was ever created; cancel() stops onFinish from
            // running, so this is where the text and enabled state come back.
            binding.tvChangePasswordSendCode.setEnabled(true);
            binding.tvChangePasswordSendCode.setText(R.string.change_password_get_code);
            binding.tvDeleteAccountSendCode.setEnabled(true);
            binding.tvDeleteAccountSendCode.setText(R.string.delete_account_get_code);
        }
    }

    /**
     * 显示修改密码页面（第二页）
     * <p>
     * 隐藏设置内容，显示修改密码内容，标题改为"修改密码"
     * <p>
     * 身份信息卡片：从设置页面同步 UID、VIP到期、手机号
     */
    private void showChangePasswordPage() {
        // The two page flags are always set as a pair, so at most one sub-page counts as showing.
        isShowingChangePassword = true;
        isShowingDeleteAccount = false;
        binding.toolbarTitle.setText(R.string.change_password_title);

        // 切换页面显示
        binding.scrollViewSettings.setVisibility(View.GONE);
        binding.scrollViewChangePassword.setVisibility(View.VISIBLE);
        binding.scrollViewDeleteAccount.setVisibility(View.GONE);

        // 同步身份信息（从设置页面复制）
        binding.tvChangePasswordUserId.setText(binding.tvSettingsUserId.getText());
        // Copies whatever the settings page shows at this moment, including the not-opened text or
        // blanks if data has not loaded yet.
        binding.tvChangePasswordVipExpire.setText(binding.tvSettingsVipExpire.getText());
        binding.tvChangePasswordPhone.setText(binding.tvSettingsPhone.getText());
    }

    /**
     * 显示注销账号页面（第三页）
     * <p>
     * 与修改密码页面类似，显示注销账号内容，标题改为"注销账号"，
     * 并隐藏设置菜单卡片和退出登录按钮
     */
    private void showDeleteAccountPage() {
        // The same pair of flags is set the other way round from showChangePasswordPage.
        isShowingDeleteAccount = true;
        isShowingChangePassword = false;
        binding.toolbarTitle.setText(R.string.delete_account_title);

        // 切换页面显示
        binding.scrollViewSettings.setVisibility(View.GONE);
        binding.scrollViewChangePassword.setVisibility(View.GONE);
        binding.scrollViewDeleteAccount.setVisibility(View.VISIBLE);
        binding.tvDeleteAccountUserId.setText(binding.tvSettingsUserId.getText());
        binding.tvDeleteAccountVipExpire.setText(binding.tvSettingsVipExpire.getText());
        binding.tvDeleteAccountPhone.setText(binding.tvSettingsPhone.getText());

        // 隐藏菜单卡片和底部按钮
        binding.llSettingsMenuCard.setVisibility(View.GONE);
        // The menu card and logout button are hidden here and shown again only in
        // showSettingsPage.
        binding.btnSettingsLogout.setVisibility(View.GONE);
    }

    /**
     * 发送修改密码验证码
     * <p>
     * 直接从 tvChangePasswordPhone 获取手机号
     */
    private void onSendCodeClick() {
        // The phone number comes from the read-only identity card, not from an input, so it is
        // only as current as the last user update or page copy.
        String phone = binding.tvChangePasswordPhone.getText().toString().trim();

        // ValidationHelper returns an empty string for valid input and a message otherwise; the
        // first error is shown and the request is not sent.
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        if (!phoneError.isEmpty()) {
            Toast.makeText(this, phoneError, Toast.LENGTH_SHORT).show();
            return;
        }

        viewModel.sendChangePasswordCode(phone);
    }

    /**
     * 发送注销账号验证码
     * <p>
     * 直接从 tvSettingsPhone 获取手机号
     */
    private void onDeleteSendCodeClick() {
        // Reads the phone from the settings-page field, which the delete page's identity card
        // copies.
        String phone = binding.tvSettingsPhone.getText().toString().trim();

        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        if (!phoneError.isEmpty()) {
            Toast.makeText(this, phoneError, Toast.LENGTH_SHORT).show();
            return;
        }

        viewModel.sendDeleteAccountCode(phone);
    }

    /**
     * 切换密码可见性
     */
    private void togglePasswordVisibility() {
        // Flipping the input type changes how the new-password field displays its text; after that
        // the selection is moved back to the end of the text.
        isPasswordVisible = !isPasswordVisible;
        if (isPasswordVisible) {
            // The icon shows the new state: eye while visible, eye_slash while hidden.
            binding.etChangePasswordNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            binding.ivChangePasswordToggle.setImageResource(R.drawable.eye);
        } else {
            binding.etChangePasswordNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.ivChangePasswordToggle.setImageResource(R.drawable.eye_slash);
        }
        // 保持光标位置在文本末尾
        binding.etChangePasswordNewPassword.setSelection(binding.etChangePasswordNewPassword.getText().length());
    }

    /**
     * 确认注销账号
     * <p>
     * 直接从 tvSettingsPhone 获取手机号，校验手机号和验证码后提交
     */
    private void onDeleteConfirmClick() {
        // The checks run in order, phone then code, and stop at the first failure, so only one
        // toast shows at a time.
        String phone = binding.tvSettingsPhone.getText().toString().trim();
        String code = binding.etDeleteAccountCode.getText().toString().trim();

        // 手机号校验
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        if (!phoneError.isEmpty()) {
            Toast.makeText(this, phoneError, Toast.LENGTH_SHORT).show();
            return;
        }

        // The SMS code is trimmed before this check, so surrounding spaces never count against it.
        String codeError = ValidationHelper.getSmsCodeErrorMsg(code);
        if (!codeError.isEmpty()) {
            Toast.makeText(this, codeError, Toast.LENGTH_SHORT).show();
            return;
        }

        viewModel.deleteAccount(phone, code);
    }

    private void onConfirmClick() {
        // All three values are trimmed, so leading or trailing spaces in the new password are
        // dropped before it is checked and sent.
        String phone = binding.tvChangePasswordPhone.getText().toString().trim();
        String code = binding.etChangePasswordCode.getText().toString().trim();
        String newPassword = binding.etChangePasswordNewPassword.getText().toString().trim();

        // 手机号校验
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        if (!phoneError.isEmpty()) {
            Toast.makeText(this, phoneError, Toast.LENGTH_SHORT).show();
            return;
        }

        String codeError = ValidationHelper.getSmsCodeErrorMsg(code);
        if (!codeError.isEmpty()) {
            Toast.makeText(this, codeError, Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is checked last, so a bad code is reported before any password problem.
        String passwordError = ValidationHelper.getPasswordErrorMsg(newPassword);
        if (!passwordError.isEmpty()) {
            Toast.makeText(this, passwordError, Toast.LENGTH_SHORT).show();
            return;
        }

        viewModel.changePassword(phone, code, newPassword);
    }

    // ========== 倒计时 ==========

    /**
     * 开始60秒倒计时
     * <p>
     * 根据当前显示的页面选择对应的发送验证码按钮：
     * 修改密码页面使用 tvChangePasswordSendCode，
     * 注销账号页面使用 tvDeleteAccountSendCode
     */
    private void startCountDown() {
        // The button is chosen once from the flag. When the delete page or the settings page is
        // showing, this picks the delete-account button.
        TextView target = isShowingChangePassword
                ? binding.tvChangePasswordSendCode
                : binding.tvDeleteAccountSendCode;

        // The button is disabled at once, before the first tick, so a quick second tap cannot send
        // another request.
        target.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks come once per second across 60000 ms; any earlier timer is cancelled first, so
        // only one updates a button.
        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms remaining shows 59; the last tick before
                // onFinish shows 1 or 0.
                int seconds = (int) (millisUntilFinished / 1000);
                target.setText(String.format(getString(isShowingChangePassword ? R.string.change_password_resend : R.string.delete_account_resend), seconds));
            }

            @Override
            public void onFinish() {
                // Text is picked by the current flag, while target was fixed when the timer
                // started.
                target.setEnabled(true);
                target.setText(isShowingChangePassword ? R.string.change_password_get_code : R.string.delete_account_get_code);
            }
        };
        countDownTimer.start();
    }

    // ========== 返回键处理 ==========

    /**
     * 设置返回按钮处理回调
     * <p>
     * 在子页面（修改密码/注销账号）时拦截返回按钮，返回设置页面；
     * 在设置页面时正常 finish()
     */
    private void setupBackPressedHandler() {
        // The callback is added with this activity as lifecycle owner and stays enabled, so every
        // back press reaches handleOnBackPressed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Same check as the toolbar navigation: any sub-page goes back to settings, and
                // only the settings page closes the activity.
                if (isShowingChangePassword || isShowingDeleteAccount) {
                    showSettingsPage();
                } else {
                    finish();
                }
            }
        });
    }
}
