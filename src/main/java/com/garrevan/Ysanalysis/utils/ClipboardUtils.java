package com.garrevan.Ysanalysis.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.LayoutPermissionRationaleSheetBinding;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 剪贴板读取：每个场景首次读取前弹出说明底部弹窗，用户允许后记住该场景，再读取剪贴板文本
 */
public final class ClipboardUtils {

    private static final String PREFS_NAME = "clipboard_rationale";

    public interface OnClipboardPasteListener {
        void onPaste(CharSequence text);

        void onDenied();

        void onEmpty();
    }

    private ClipboardUtils() {
    }

    public static void requestClipboardTextWithRationale(FragmentManager fragmentManager, Context context,
                                                         String sceneKey, String title, String message,
                                                         OnClipboardPasteListener listener) {
        Context appContext = context.getApplicationContext();
        if (appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(sceneKey, false)) {
            readClipboard(appContext, listener);
            return;
        }
        RationaleSheet sheet = RationaleSheet.newInstance(title, message);
        sheet.onAllow = () -> {
            appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(sceneKey, true).apply();
            readClipboard(appContext, listener);
        };
        sheet.onDeny = listener::onDenied;
        sheet.show(fragmentManager, "ClipboardRationale_" + sceneKey);
    }

    private static void readClipboard(Context context, OnClipboardPasteListener listener) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim())) {
            listener.onEmpty();
        } else {
            listener.onPaste(text);
        }
    }

    /**
     * 剪贴板读取说明弹窗
     */
    public static class RationaleSheet extends BottomSheetDialogFragment {

        private Runnable onAllow;
        private Runnable onDeny;

        static RationaleSheet newInstance(String title, String message) {
            RationaleSheet sheet = new RationaleSheet();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            sheet.setArguments(args);
            return sheet;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            LayoutPermissionRationaleSheetBinding binding =
                    LayoutPermissionRationaleSheetBinding.inflate(inflater, container, false);
            binding.tvTitle.setText(requireArguments().getString("title"));
            binding.tvMessage.setText(requireArguments().getString("message"));
            binding.btnConfirm.setText(R.string.clipboard_rationale_allow);
            binding.btnCancel.setText(R.string.clipboard_rationale_deny);
            binding.btnConfirm.setOnClickListener(v -> answer(onAllow));
            binding.btnCancel.setOnClickListener(v -> answer(onDeny));
            return binding.getRoot();
        }

        private void answer(Runnable action) {
            dismiss();
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            // 未作选择就关闭（返回键、点外部）视为拒绝
            if (onDeny != null) {
                onDeny.run();
            }
        }
    }
}
