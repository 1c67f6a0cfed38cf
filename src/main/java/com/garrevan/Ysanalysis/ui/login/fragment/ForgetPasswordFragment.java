/*
 * Runs a password reset by phone. The user requests an SMS code, then submits phone, code and a
 * new password; each value is trimmed and checked through ValidationHelper, and the first failure
 * is shown in a single-button dialog. Valid requests go to the activity-scoped LoginViewModel, and
 * LiveData observers bound to the view lifecycle react to the results. On a sent code they start
 * the resend countdown; on a successful reset they clear the form and notify the host; otherwise
 * they show the error. A shared text watcher keeps the reset button disabled and half transparent
 * until all three fields hold text, and isNewPasswordVisible records whether the new password is
 * shown in plain text.
 */
package com.garrevan.Ysanalysis.ui.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.FragmentLoginForgetPasswordBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.utils.DialogHelper;
import com.garrevan.Ysanalysis.utils.helper.CountDownHelper;
import com.garrevan.Ysanalysis.utils.helper.ValidationHelper;

/**
 * 忘记密码
 */
public class ForgetPasswordFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; resetUI and setResetButtonAlpha check it
     * for null before touching views.
     */
    private FragmentLoginForgetPasswordBinding binding;
    private LoginViewModel viewModel;
    private OnResetSuccessListener resetSuccessListener;
    private OnBackToLoginListener backToLoginListener;
    /**
     * Starts false, treating the field as hidden. Only toggleNewPasswordVisibility flips it, which
     * keeps the flag, the input type and the toggle icon in step.
     */
    private boolean isNewPasswordVisible = false;
    private CountDownHelper countDownHelper;

    public void setOnResetSuccessListener(OnResetSuccessListener listener) {
        this.resetSuccessListener = listener;
    }

    public void setOnBackToLoginListener(OnBackToLoginListener listener) {
        this.backToLoginListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLoginForgetPasswordBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this fragment shares one LoginViewModel instance, and its
        // LiveData, with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);

        // The countdown is created before observeViewModel registers the send-code observer that
        // calls countDownHelper.start().
        initCountDown();
        initListeners();
        observeViewModel();
        initButtonTransparencyWatcher();
    }

    private void initCountDown() {
        countDownHelper = new CountDownHelper(new CountDownHelper.OnCountDownListener() {
            @Override
            public void onTick(long secondsRemaining) {
                // 更新按钮文本为倒计时
                binding.btnForgetGetCode.setEnabled(false);
                binding.btnForgetGetCode.setText(getString(R.string.forget_password_resend, secondsRemaining));
            }

            @Override
            public void onFinish() {
                // 恢复按钮文本
                binding.btnForgetGetCode.setEnabled(true);
                binding.btnForgetGetCode.setText(R.string.forget_password_get_code);
            }
        });
    }

    private void initButtonTransparencyWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three fields are read on every change, because the same watcher is attached
                // to each of them.
                String phone = binding.etForgetPhone.getText().toString().trim();
                String code = binding.etForgetCode.getText().toString().trim();
                String newPassword = binding.etForgetNewPassword.getText().toString().trim();

                // Every field must be non-empty after trimming. For example, phone and code filled
                // but a new password of only spaces trims to "", so the button stays disabled.
                if (!phone.isEmpty() && !code.isEmpty() && !newPassword.isEmpty()) {
                    setResetButtonAlpha(1f);
                    binding.btnForgetReset.setEnabled(true);
                } else {
                    setResetButtonAlpha(0.5f);
                    binding.btnForgetReset.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        binding.etForgetPhone.addTextChangedListener(watcher);
        binding.etForgetCode.addTextChangedListener(watcher);
        binding.etForgetNewPassword.addTextChangedListener(watcher);

        // Sets the starting state directly, since the watcher only runs after the first text
        // change.
        setResetButtonAlpha(0.5f);
        binding.btnForgetReset.setEnabled(false);
    }

    /**
     * Maps a 0..1 alpha to 0..255: 1f gives 255, and 0.5f gives 127.5, which the int cast
     * truncates to 127. Skipped when the view is gone or the button has no background.
     */
    private void setResetButtonAlpha(float alpha) {
        if (binding != null && binding.btnForgetReset.getBackground() != null) {
            binding.btnForgetReset.getBackground().setAlpha((int) (alpha * 255));
        }
    }

    private void initListeners() {
        binding.btnForgetGetCode.setOnClickListener(v -> sendSmsCode());
        binding.btnForgetReset.setOnClickListener(v -> resetPassword());
        binding.ivForgetNewPasswordToggle.setOnClickListener(v -> toggleNewPasswordVisibility());
        // Going back clears the form, calls clearLiveData on the shared ViewModel, and only then
        // notifies the host.
        binding.tvForgetBackLogin.setOnClickListener(v -> {
            resetUI();
            viewModel.clearLiveData();
            if (backToLoginListener != null) {
                backToLoginListener.onBackToLogin();
            }
        });
    }

    /**
     * 重置 UI 状态（清空输入框、按钮状态、图标状态）
     */
    private void resetUI() {
        // Returns early once the view has been destroyed and binding is null.
        if (binding == null) {
            return;
        }

        // Clearing the fields fires the shared watcher, which already disables the button; the
        // explicit reset below then sets the same state directly.
        binding.etForgetPhone.setText("");
        binding.etForgetCode.setText("");
        binding.etForgetNewPassword.setText("");

        // 重置按钮状态
        setResetButtonAlpha(0.5f);
        binding.btnForgetReset.setEnabled(false);

        // 重置密码可见性状态
        if (isNewPasswordVisible) {
            // The method toggles instead of assigning, so it is called only when the password is
            // visible; this returns the field, icon and flag to the hidden state together.
            toggleNewPasswordVisibility();
        }
    }

    /**
     * Flips the flag first, then applies the matching input type and icon.
     */
    private void toggleNewPasswordVisibility() {
        isNewPasswordVisible = !isNewPasswordVisible;
        if (isNewPasswordVisible) {
            // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the characters; the eye icon marks the
            // visible state and eye_slash marks the hidden one.
            binding.etForgetNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            binding.ivForgetNewPasswordToggle.setImageResource(R.drawable.eye);
        } else {
            binding.etForgetNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.ivForgetNewPasswordToggle.setImageResource(R.drawable.eye_slash);
        }
        // Moves the caret back to the end of the text after the input type changes, so typing
        // continues where the user left off.
        binding.etForgetNewPassword.setSelection(binding.etForgetNewPassword.getText().length());
    }

    private void sendSmsCode() {
        String phone = binding.etForgetPhone.getText().toString().trim();

        // TextUtils.isEmpty treats a null or empty message as valid, so only a real error message
        // blocks the request.
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        if (!TextUtils.isEmpty(phoneError)) {
            // 显示单按钮弹框
            DialogHelper.showSingleButtonDialog(
                    requireContext(),
                    "提示",           // title
                    phoneError,       // message
                    "确定",           
                    null,               // 没有回调
                    true
            );
            return;
        }

        viewModel.sendResetPasswordCode(phone);
    }

    private void resetPassword() {
        String phone = binding.etForgetPhone.getText().toString().trim();
        String code = binding.etForgetCode.getText().toString().trim();
        String newPassword = binding.etForgetNewPassword.getText().toString().trim();

        // Checks run in the order phone, code, password. The first failure shows its dialog and
        // returns, so later fields are not checked and no request is sent.
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        if (!TextUtils.isEmpty(phoneError)) {
            // 显示单按钮弹框
            DialogHelper.showSingleButtonDialog(
                    requireContext(),
                    "提示",           // title
                    phoneError,       // message
                    "确定",           
                    null,               // 没有回调
                    true
            );
            return;
        }

        String codeError = ValidationHelper.getSmsCodeErrorMsg(code);
        if (!TextUtils.isEmpty(codeError)) {
            // 显示单按钮弹框
            DialogHelper.showSingleButtonDialog(
                    requireContext(),
                    "提示",           // title
                    codeError,       // message
                    "确定",
                    null,               // 没有回调
                    true
            );
            return;
        }

        // The new password is trimmed before it is validated and sent, so leading and trailing
        // spaces never reach the ViewModel.
        String passwordError = ValidationHelper.getPasswordErrorMsg(newPassword);
        if (!TextUtils.isEmpty(passwordError)) {
            // 显示单按钮弹框
            DialogHelper.showSingleButtonDialog(
                    requireContext(),
                    "提示",           // title
                    passwordError,       // message
                    "确定",
                    null,               // 没有回调
                    true
            );
            return;
        }

        viewModel.resetPassword(phone, code, newPassword);
    }

    private void observeViewModel() {
        viewModel.getSendCodeResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                Toast.makeText(requireContext(), R.string.toast_send_code_success, Toast.LENGTH_SHORT).show();
                // A successful send starts the countdown, which keeps the get-code button disabled
                // and shows the remaining seconds until onFinish.
                countDownHelper.start();
            } else {
                // 显示单按钮弹框
                DialogHelper.showSingleButtonDialog(
                        requireContext(),
                        "提示",           // title
                        result.getErrorMsg(),        // message
                        "确定",
                        null,               // 没有回调
                        true
                );
            }
        });

        viewModel.getResetPasswordResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                Toast.makeText(requireContext(), R.string.toast_reset_success, Toast.LENGTH_SHORT).show();
                // 重置 UI
                resetUI();
                // The form is cleared, and any visible password hidden again, before the host is
                // told the reset succeeded.
                if (resetSuccessListener != null) {
                    resetSuccessListener.onResetSuccess();
                }
            } else {
                // Unlike the send-code observer, a failed reset with a null or empty message shows
                // no dialog at all.
                String errorMsg = result.getErrorMsg();
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogHelper.showSingleButtonDialog(
                            requireContext(),
                            "提示", errorMsg,
                            "确定", null, true
                    );
                }
            }
        });

        // Mirrors the loading flag onto both buttons: true disables them, false enables them.
        viewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (isLoading == null) {
                return;
            }
            binding.btnForgetReset.setEnabled(!isLoading);
            if (countDownHelper != null) {
                binding.btnForgetGetCode.setEnabled(!isLoading);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown is released along with the view it updates, then the binding is dropped.
        if (countDownHelper != null) {
            countDownHelper.release();
        }
        binding = null;
    }

    /**
     * Invoked after the reset result reports success, once the form has been cleared.
     */
    public interface OnResetSuccessListener {
        void onResetSuccess();
    }

    /**
     * Invoked when the user taps back to login, after resetUI and clearLiveData have run.
     */
    public interface OnBackToLoginListener {
        void onBackToLogin();
    }
}
