/*
 * Drives a screen where the user binds a phone number with an SMS code. Button clicks read the
 * trimmed inputs and check them through ValidationHelper, showing any error in a single-button
 * dialog; valid input goes to the activity-scoped LoginViewModel. Results come back through
 * LiveData observers tied to the view lifecycle. A sent code starts the resend countdown, a
 * successful bind is reported to the host through a listener, and failures show the returned
 * message. A shared text watcher keeps the bind button disabled and half transparent until both
 * fields hold text.
 */
package com.garrevan.Ysanalysis.ui.login.fragment;

import android.os.Bundle;
import android.text.Editable;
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
import com.garrevan.Ysanalysis.databinding.FragmentBindPhoneBinding;
import com.garrevan.Ysanalysis.ui.login.LoginViewModel;
import com.garrevan.Ysanalysis.utils.DialogHelper;
import com.garrevan.Ysanalysis.utils.helper.CountDownHelper;
import com.garrevan.Ysanalysis.utils.helper.ValidationHelper;

public class BindPhoneFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    private FragmentBindPhoneBinding binding;
    private LoginViewModel viewModel;
    /**
     * Optional callbacks supplied by the host; each is null-checked before use, so leaving one
     * unset just skips that notification.
     */
    private OnBindSuccessListener bindSuccessListener;
    private OnBackToLoginListener backToLoginListener;
    private CountDownHelper countDownHelper;

    public void setOnBindSuccessListener(OnBindSuccessListener listener) {
        this.bindSuccessListener = listener;
    }

    public void setOnBackToLoginListener(OnBackToLoginListener listener) {
        this.backToLoginListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentBindPhoneBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this fragment shares one LoginViewModel instance, and its
        // LiveData, with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);

        // The countdown is created before observeViewModel registers the send-code observer, which
        // calls countDownHelper.start() on success.
        initCountDown();
        initListeners();
        observeViewModel();
        initButtonTransparencyWatcher();
    }

    private void initCountDown() {
        countDownHelper = new CountDownHelper(new CountDownHelper.OnCountDownListener() {
            @Override
            public void onTick(long secondsRemaining) {
                binding.btnBindGetCode.setEnabled(false);
                binding.btnBindGetCode.setText(getString(R.string.sms_login_resend, secondsRemaining));
            }

            @Override
            public void onFinish() {
                binding.btnBindGetCode.setEnabled(true);
                binding.btnBindGetCode.setText(R.string.bind_phone_get_code);
            }
        });
    }

    private void initButtonTransparencyWatcher() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads both fields instead of the changed text s, because one watcher instance is
                // attached to both the phone and code inputs.
                String phone = binding.etBindPhone.getText().toString().trim();
                String code = binding.etBindCode.getText().toString().trim();

                // Only emptiness after trimming is checked here; format rules are applied on
                // click. For example, a phone field holding only spaces trims to "" and keeps the
                // button disabled.
                if (!phone.isEmpty() && !code.isEmpty()) {
                    setBindButtonAlpha(1f);
                    binding.btnBind.setEnabled(true);
                } else {
                    setBindButtonAlpha(0.5f);
                    binding.btnBind.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };

        binding.etBindPhone.addTextChangedListener(watcher);
        binding.etBindCode.addTextChangedListener(watcher);

        // Sets the starting state directly, since the watcher only runs after the first text
        // change.
        setBindButtonAlpha(0.5f);
        binding.btnBind.setEnabled(false);
    }

    /**
     * Maps a 0..1 alpha onto the drawable's 0..255 range: 1f gives 255, and 0.5f gives 127.5,
     * which the int cast truncates to 127. Does nothing once the view is gone or when the button
     * has no background.
     */
    private void setBindButtonAlpha(float alpha) {
        if (binding != null && binding.btnBind.getBackground() != null) {
            binding.btnBind.getBackground().setAlpha((int) (alpha * 255));
        }
    }

    private void initListeners() {
        binding.btnBindGetCode.setOnClickListener(v -> sendBindCode());
        binding.btnBind.setOnClickListener(v -> bindMobile());
        // Going back clears both inputs and calls clearLiveData on the shared ViewModel before
        // handing control to the host.
        binding.tvBindBackLogin.setOnClickListener(v -> {
            binding.etBindPhone.setText("");
            binding.etBindCode.setText("");
            viewModel.clearLiveData();
            if (backToLoginListener != null) {
                backToLoginListener.onBackToLogin();
            }
        });
    }

    private void sendBindCode() {
        String phone = binding.etBindPhone.getText().toString().trim();
        // A non-empty message means the number failed validation. TextUtils.isEmpty treats both
        // null and "" as no error, so either lets the request through.
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);

        if (!TextUtils.isEmpty(phoneError)) {
            DialogHelper.showSingleButtonDialog(
                    requireContext(),
                    "提示",           // title
                    phoneError,       // message
                    "确定",           
                    null,
                    true);
            return;
        }

        viewModel.sendBindMobileCode(phone);
    }

    private void bindMobile() {
        String phone = binding.etBindPhone.getText().toString().trim();
        String code = binding.etBindCode.getText().toString().trim();

        // The phone is checked before the code, so only the first failing field is reported and no
        // request is sent.
        String phoneError = ValidationHelper.getPhoneErrorMsg(phone);
        if (!TextUtils.isEmpty(phoneError)) {
            DialogHelper.showSingleButtonDialog(requireContext(), "提示", phoneError, "确定", null, true);
            return;
        }

        String codeError = ValidationHelper.getSmsCodeErrorMsg(code);
        if (!TextUtils.isEmpty(codeError)) {
            DialogHelper.showSingleButtonDialog(requireContext(), "提示", codeError, "确定", null, true);
            return;
        }

        viewModel.bindMobile(phone, code);
    }

    private void observeViewModel() {
        // Null values are ignored, so a null in this LiveData leaves the screen unchanged.
        viewModel.getSendCodeResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                Toast.makeText(requireContext(), R.string.toast_send_code_success, Toast.LENGTH_SHORT).show();
                // A successful send starts the countdown, and its ticks then keep the get-code
                // button disabled until onFinish.
                countDownHelper.start();
            } else {
                DialogHelper.showSingleButtonDialog(
                        requireContext(),
                        "提示",                          // title
                        result.getErrorMsg(),            // message
                        "确定",                          
                        null,                             // 没有回调
                        true
                );
            }
        });

        viewModel.getBindMobileResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                Toast.makeText(requireContext(), R.string.bind_phone_success, Toast.LENGTH_SHORT).show();
                if (bindSuccessListener != null) {
                    bindSuccessListener.onBindSuccess();
                }
            } else {
                DialogHelper.showSingleButtonDialog(
                        requireContext(),
                        "绑定失败",                       // title
                        result.getErrorMsg(),             // message
                        "确定",
                        null,                             // 没有回调
                        true
                );
            }
        });

        // Mirrors the loading flag onto both buttons: true disables them, false enables them.
        viewModel.getLoading().observe(getViewLifecycleOwner(), isLoading -> {
            if (isLoading == null) {
                return;
            }
            binding.btnBind.setEnabled(!isLoading);
            if (countDownHelper != null) {
                binding.btnBindGetCode.setEnabled(!isLoading);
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
     * Invoked after the bind result reports success, right after the success toast.
     */
    public interface OnBindSuccessListener {
        void onBindSuccess();
    }

    /**
     * Invoked when the user taps back to login, after the inputs have been cleared.
     */
    public interface OnBackToLoginListener {
        void onBackToLogin();
    }
}
