/*
 * Shows a plan's price in a bottom sheet, lets the user pick one of two pay types and reports the
 * choice through OnPaymentConfirmListener. newInstance packs the Pricing strings into the fragment
 * arguments. onViewCreated then sets up insets, fills the amount and attaches click handlers, all
 * through the view binding. selectedPayType holds the selection: the two row handlers write it and
 * the confirm button reads it. The binding exists only between onCreateView and onDestroyView.
 */
package com.garrevan.Ysanalysis.ui.vip.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.data.model.response.Pricing;
import com.garrevan.Ysanalysis.databinding.DialogPaymentBottomSheetBinding;

public class PaymentBottomSheetDialog extends BottomSheetDialogFragment {
    
    private static final String ARG_PRICE = "price";
    private static final String ARG_TITLE = "title";
    /**
     * These codes are what onPaymentConfirm receives, so callers should compare against these
     * constants.
     */
    public static final String PAY_TYPE_ALIPAY = "0";
    public static final String PAY_TYPE_WECHAT = "1";
    
    private DialogPaymentBottomSheetBinding binding;
    /**
     * Starts as PAY_TYPE_ALIPAY, so confirming without tapping a row still sends a valid type that
     * matches the row initViews highlights.
     */
    private String selectedPayType = PAY_TYPE_ALIPAY;
    private OnPaymentConfirmListener confirmListener;
    
    public interface OnPaymentConfirmListener {
        void onPaymentConfirm(String payType);
    }

    /**
     * Only the price and title strings go into the Bundle. The listener is not saved here and must
     * be set with setOnPaymentConfirmListener.
     */
    public static PaymentBottomSheetDialog newInstance(Pricing pricing) {
        PaymentBottomSheetDialog dialog = new PaymentBottomSheetDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PRICE, pricing.getPrice());
        args.putString(ARG_TITLE, pricing.getTitle());
        dialog.setArguments(args);
        return dialog;
    }
    
    public void setOnPaymentConfirmListener(OnPaymentConfirmListener listener) {
        this.confirmListener = listener;
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, 
                           @Nullable ViewGroup container, 
                           @Nullable Bundle savedInstanceState) {
        binding = DialogPaymentBottomSheetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupWindowInsets();
        initViews();
        setupClickListeners();
    }
    
    private void initViews() {
        Bundle args = getArguments();
        if (args != null) {
            // Uses "¥0" when the key is absent or null; with no arguments at all, the amount text
            // keeps whatever the layout sets.
            String price = args.getString(ARG_PRICE, "¥0");
            binding.tvAmountValue.setText(price);
        }
        updatePaymentMethodUI(PAY_TYPE_ALIPAY);
    }
    
    private void setupClickListeners() {
        binding.ivDialogClose.setOnClickListener(v -> dismiss());

        binding.llAlipay.setOnClickListener(v -> {
            selectedPayType = PAY_TYPE_ALIPAY;
            updatePaymentMethodUI(PAY_TYPE_ALIPAY);
        });
        
        binding.llWechat.setOnClickListener(v -> {
            selectedPayType = PAY_TYPE_WECHAT;
            updatePaymentMethodUI(PAY_TYPE_WECHAT);
        });

        // The listener, if any, gets the current selectedPayType, and the sheet closes either way.
        binding.btnConfirmPayment.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onPaymentConfirm(selectedPayType);
            }
            dismiss();
        });
    }
    
    /**
     * Both rows are switched together, so exactly one radio shows as selected and its icon takes
     * the highlight tint. Any value other than PAY_TYPE_ALIPAY selects the second row.
     */
    private void updatePaymentMethodUI(String payType) {
        int selectedColor = Color.parseColor("#92A3FD");
        int unselectedColor = Color.parseColor("#4A4A4A");
        
        if (PAY_TYPE_ALIPAY.equals(payType)) {
            binding.ivAlipayCheck.setImageResource(R.drawable.ic_radio_selected);
            binding.ivAlipayIcon.setColorFilter(selectedColor);
            binding.ivWechatCheck.setImageResource(R.drawable.ic_radio_unselected);
            binding.ivWechatIcon.setColorFilter(unselectedColor);
        } else {
            binding.ivAlipayCheck.setImageResource(R.drawable.ic_radio_unselected);
            binding.ivAlipayIcon.setColorFilter(unselectedColor);
            binding.ivWechatCheck.setImageResource(R.drawable.ic_radio_selected);
            binding.ivWechatIcon.setColorFilter(selectedColor);
        }
    }
    
    private void setupWindowInsets() {
        // Runs on every insets dispatch and sets the margin rather than adding to it, so a 48px
        // navigation bar always gives 72. The insets are returned unconsumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            
            // 确认付款按钮添加底部 margin
            ViewGroup.MarginLayoutParams params = 
                (ViewGroup.MarginLayoutParams) binding.btnConfirmPayment.getLayoutParams();
            params.bottomMargin = systemBars.bottom + 24; // 基础边距 24px
            binding.btnConfirmPayment.setLayoutParams(params);
            
            return insets;
        });
        
        // 强制请求重新分发 insets
        ViewCompat.requestApplyInsets(binding.getRoot());
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the layout's own background visible
            // behind the sheet.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so dropping the binding releases the view hierarchy;
        // the helpers that use binding must not run after this.
        binding = null;
    }
}
