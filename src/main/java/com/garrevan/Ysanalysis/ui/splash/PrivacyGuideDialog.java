/*
 * Shows a privacy consent dialog that cannot be dismissed by back presses or outside taps, and
 * reports the user's choice through OnPrivacyActionListener. The caller passes the listener to
 * newInstance. onViewCreated locks the dialog, then initView turns the first 《隐私政策》 and 《用户协议》
 * markers in the body text into tappable links and wires the two buttons. Each button notifies the
 * listener and dismisses. A link tap looks up rule id 1 or 2 in the AppConfig cached by
 * AppPreferences and opens that rule's content URL in WebViewActivity. onStart sizes the window to
 * 90% of the screen width.
 */
package com.garrevan.Ysanalysis.ui.splash;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppRule;
import com.garrevan.Ysanalysis.databinding.DialogSplashPrivacyGuideBinding;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;

public class PrivacyGuideDialog extends DialogFragment {

    /**
     * The listener is held only in this field, not in the fragment arguments, so a dialog the
     * system recreates has a null listener, and its buttons then only dismiss.
     */
    private OnPrivacyActionListener listener;
    private DialogSplashPrivacyGuideBinding binding;

    public interface OnPrivacyActionListener {
        void onAgree();

        void onDisagree();
    }

    public static PrivacyGuideDialog newInstance(OnPrivacyActionListener listener) {

        PrivacyGuideDialog dialog = new PrivacyGuideDialog();

        dialog.listener = listener;

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog object is built, for the theme to take
        // effect.
        setStyle(
                STYLE_NORMAL,
                android.R.style.Theme_Material_Light_Dialog
        );
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        // attachToParent is false because the DialogFragment adds the returned root view itself.
        binding = DialogSplashPrivacyGuideBinding.inflate(
                inflater,
                container,
                false
        );

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {

        super.onViewCreated(view, savedInstanceState);

        // setCancelable(false) blocks the back key, and setCanceledOnTouchOutside(false) blocks
        // outside taps, so the two buttons are the only ways out.
        setCancelable(false);

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }

        initView();
    }

    /**
     * 初始化所有界面与点击事件
     */
    private void initView() {

        setupClickableText();

        // The listener runs before dismiss; in the splash screen that callback navigates or
        // finishes the activity.
        binding.btnAgree.setOnClickListener(v -> {

            if (listener != null) {
                listener.onAgree();
            }

            dismiss();
        });

        binding.btnDisagree.setOnClickListener(v -> {

            if (listener != null) {
                listener.onDisagree();
            }

            dismiss();
        });
    }

    /**
     * 设置可点击的隐私政策/用户协议文本
     */
    private void setupClickableText() {

        // Link ranges come from the literal markers in the layout text; indexOf finds only the
        // first occurrence, and a missing marker simply leaves that part as plain text.
        String content = binding.tvPrivacyContent.getText().toString();

        SpannableString spannableString = new SpannableString(content);

        /* 隐私政策 */

        int privacyStart = content.indexOf("《隐私政策》");

        if (privacyStart != -1) {

            // Each marker is 6 characters long, so a marker found at index 8 gets a span covering
            // indexes 8 up to 14, end exclusive.
            int privacyEnd = privacyStart + "《隐私政策》".length();

            spannableString.setSpan(
                    new ClickableSpan() {

                        @Override
                        public void onClick(@NonNull View widget) {

                            openWebView(1, "隐私政策");
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {

                            super.updateDrawState(ds);

                            // Both links override the default link paint with the same color and
                            // an underline.
                            ds.setColor(Color.parseColor("#1E88E5"));
                            ds.setUnderlineText(true);
                        }
                    },
                    privacyStart,
                    privacyEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        /* 用户协议 */

        int userStart = content.indexOf("《用户协议》");

        if (userStart != -1) {

            int userEnd = userStart + "《用户协议》".length();

            spannableString.setSpan(
                    new ClickableSpan() {

                        @Override
                        public void onClick(@NonNull View widget) {

                            openWebView(2, "用户协议");
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {

                            super.updateDrawState(ds);

                            ds.setColor(Color.parseColor("#1E88E5"));
                            ds.setUnderlineText(true);
                        }
                    },
                    userStart,
                    userEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        // The text must be reset with the spans applied, and LinkMovementMethod must be set, or
        // taps on a ClickableSpan are never dispatched to onClick.
        binding.tvPrivacyContent.setText(spannableString);

        binding.tvPrivacyContent.setMovementMethod(
                LinkMovementMethod.getInstance()
        );

        // A highlight color of 0 is fully transparent, so tapping a link paints no background
        // behind it.
        binding.tvPrivacyContent.setHighlightColor(0);
    }

    /**
     * 跳转 WebView
     *
     * @param ruleId       对应协议ID
     * @param defaultTitle 默认标题
     */
    private void openWebView(
            int ruleId,
            @NonNull String defaultTitle
    ) {

        // A tap after the fragment has detached has no context and does nothing.
        if (getContext() == null) {
            return;
        }

        AppConfig appConfig =
                AppPreferences.getAppConfig(getContext());

        // With no cached config or no rules list, the tap does nothing; there is no fallback URL.
        if (appConfig == null || appConfig.getRules() == null) {
            return;
        }

        String targetUrl = null;
        String targetTitle = defaultTitle;

        // The first rule whose id matches wins; its title replaces defaultTitle only when it is
        // non-empty.
        for (AppRule item : appConfig.getRules()) {

            if (item.getId() == ruleId) {

                targetUrl = item.getContent();

                if (item.getTitle() != null &&
                        !item.getTitle().isEmpty()) {

                    targetTitle = item.getTitle();
                }

                break;
            }
        }

        // A matching rule with empty content also opens nothing.
        if (targetUrl == null || targetUrl.isEmpty()) {
            return;
        }

        Intent intent =
                new Intent(getContext(), WebViewActivity.class);

        intent.putExtra(WebViewActivity.EXTRA_URL, targetUrl);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, targetTitle);

        startActivity(intent);
    }

    /**
     * 设置弹窗宽度为屏幕 90%
     */
    @Override
    public void onStart() {

        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {

            // The width is 90% of the screen width in pixels, for example 1080 px gives 972 px,
            // and the height wraps the content.
            int widthPixels =
                    getResources().getDisplayMetrics().widthPixels;

            int width =
                    (int) (widthPixels * 0.9);

            dialog.getWindow().setLayout(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // A transparent window background means only the layout's own drawing is visible
            // around the content.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // The binding is dropped once the view is destroyed, so the fragment does not keep
        // references to the old views.
        binding = null;
    }
}
