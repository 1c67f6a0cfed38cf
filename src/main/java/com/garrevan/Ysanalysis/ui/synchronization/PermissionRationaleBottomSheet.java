package com.garrevan.Ysanalysis.ui.synchronization;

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
 * 首次申请媒体读取权限前的说明弹窗
 */
public class PermissionRationaleBottomSheet extends BottomSheetDialogFragment {

    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    private OnActionListener listener;
    private LayoutPermissionRationaleSheetBinding binding;

    public static PermissionRationaleBottomSheet newInstance(OnActionListener listener) {
        PermissionRationaleBottomSheet sheet = new PermissionRationaleBottomSheet();
        sheet.listener = listener;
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
        binding.tvTitle.setText(R.string.transfer_permission_title);
        binding.tvMessage.setText(R.string.transfer_permission_message);
        binding.btnConfirm.setText(R.string.transfer_permission_confirm);
        binding.btnCancel.setText(R.string.transfer_permission_cancel);
        binding.btnConfirm.setOnClickListener(v -> {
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
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
