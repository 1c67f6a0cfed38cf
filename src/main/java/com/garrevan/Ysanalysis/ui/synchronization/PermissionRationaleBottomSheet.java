/*
 * Bottom sheet that explains a permission request before it is made. With no arguments it shows
 * the default transfer-permission texts; with arguments it shows the caller's title, message and
 * button labels. The confirm button reports onConfirm, while the cancel button, back or a tap
 * outside all report onCancel. Each button dismisses the sheet first, then calls the listener.
 */
package com.garrevan.Ysanalysis.ui.synchronization;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.databinding.LayoutPermissionRationaleSheetBinding;

/**
 * 说明弹窗：首次申请媒体读取权限前（默认文案），也用于读取剪贴板前（自定义文案）
 */
public class PermissionRationaleBottomSheet extends BottomSheetDialogFragment {

    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Kept only in this field and not in the arguments, so after the fragment is recreated it is
     * null and the buttons just close the sheet.
     */
    private OnActionListener listener;
    private LayoutPermissionRationaleSheetBinding binding;

    public static PermissionRationaleBottomSheet newInstance(OnActionListener listener) {
        PermissionRationaleBottomSheet sheet = new PermissionRationaleBottomSheet();
        sheet.listener = listener;
        return sheet;
    }

    /**
     * 自定义文案的说明弹窗
     */
    public static PermissionRationaleBottomSheet newInstance(String title, String message, String confirmText,
                                                             String cancelText, OnActionListener listener) {
        // Setting arguments is what makes onViewCreated use the custom texts instead of the
        // defaults.
        PermissionRationaleBottomSheet sheet = newInstance(listener);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("confirm", confirmText);
        args.putString("cancel", cancelText);
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = LayoutPermissionRationaleSheetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Arguments are present only when the custom factory was used.
        if (args == null) {
            binding.tvTitle.setText(R.string.transfer_permission_title);
            binding.tvMessage.setText(R.string.transfer_permission_message);
            binding.btnConfirm.setText(R.string.transfer_permission_confirm);
            binding.btnCancel.setText(R.string.transfer_permission_cancel);
        } else {
            // A missing key gives a null string, which shows as empty text.
            binding.tvTitle.setText(args.getString("title"));
            binding.tvMessage.setText(args.getString("message"));
            binding.btnConfirm.setText(args.getString("confirm"));
            binding.btnCancel.setText(args.getString("cancel"));
        }
        binding.btnConfirm.setOnClickListener(v -> {
            // Dismissed before the listener runs, so the listener can open its next screen or
            // request at once.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        binding.btnCancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // 未作选择就关闭（返回键、点外部）视为取消
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is cleared to avoid holding stale
        // views.
        binding = null;
    }
}
