/*
 * Holds the membership screen's state: the pricing list fetched from VipRepository, the chosen
 * plan, a loading flag, error text, a one-shot event that asks the view to open the payment sheet,
 * and the created payment order. The flow is loadPricingList, then selectPricing, then
 * purchaseVip, which only raises the event, then createPayOrder with the chosen pay type. That pay
 * type is stored so the view can read it when the order result arrives. Repository callbacks
 * publish with postValue, while methods called by the view use setValue.
 */
package com.garrevan.Ysanalysis.ui.vip;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.response.PayOrderResponse;
import com.garrevan.Ysanalysis.data.model.response.Pricing;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.VipRepository;
import com.garrevan.Ysanalysis.utils.LogUtils;

import java.util.List;

/**
 * VIP会员页面 ViewModel
 * 处理会员商品加载和购买逻辑
 */
public class VipViewModel extends ViewModel {

    private final VipRepository vipRepository;

    // 商品列表
    private final MutableLiveData<List<Pricing>> pricingListLiveData = new MutableLiveData<>();

    // 当前选中的商品
    private final MutableLiveData<Pricing> selectedPricingLiveData = new MutableLiveData<>();

    // 错误信息
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();

    // 加载状态
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();

    // 显示支付弹窗事件
    private final MutableLiveData<Boolean> showPaymentDialogEvent = new MutableLiveData<>();

    // 支付订单结果
    private final MutableLiveData<PayOrderResponse> payOrderResultLiveData = new MutableLiveData<>();

    // 当前选择的支付方式
    private String currentPayType;

    public VipViewModel() {
        this.vipRepository = VipRepository.getInstance();
    }

    // ==================== Public Getters for LiveData ====================

    public LiveData<List<Pricing>> getPricingListLiveData() {
        return pricingListLiveData;
    }

    public LiveData<Pricing> getSelectedPricingLiveData() {
        return selectedPricingLiveData;
    }

    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public LiveData<Boolean> getShowPaymentDialogEvent() {
        return showPaymentDialogEvent;
    }

    public LiveData<PayOrderResponse> getPayOrderResultLiveData() {
        return payOrderResultLiveData;
    }

    public String getCurrentPayType() {
        return currentPayType;
    }

    // ==================== Public Methods ====================

    /**
     * 加载会员商品列表
     */
    public void loadPricingList() {
        // setValue requires the caller to be on the main thread; the callbacks below use
        // postValue, which may run on any thread and delivers the value on the main thread later.
        loadingLiveData.setValue(true);

        vipRepository.getPricingList(new ApiCallback<List<Pricing>>() {
            @Override
            public void onSuccess(BaseResponse<List<Pricing>> response) {
                loadingLiveData.postValue(false);
                // A response counts only if it reports success and carries data; otherwise the
                // server message, or a fixed fallback when that message is null, becomes the
                // error.
                if (response.isSuccess() && response.getData() != null) {
                    pricingListLiveData.postValue(response.getData());
                } else {
                    errorLiveData.postValue(response.getMessage() != null
                            ? response.getMessage()
                            : "获取商品列表失败");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLiveData.postValue(false);
                errorLiveData.postValue(errorMsg);
            }
        });
    }

    /**
     * 选择商品
     * @param pricing 商品信息
     */
    public void selectPricing(Pricing pricing) {
        // Null is accepted and clears the selection, after which purchaseVip and createPayOrder
        // report an error instead of going on.
        selectedPricingLiveData.setValue(pricing);
    }

    /**
     * 购买会员（显示支付弹窗）
     */
    public void purchaseVip() {
        Pricing selectedPricing = selectedPricingLiveData.getValue();
        if (selectedPricing == null) {
            errorLiveData.setValue("请先选择会员套餐");
            return;
        }

        // No network call happens at this step; an order is created only after the user confirms a
        // pay type in the sheet.
        LogUtils.d("VipViewModel", "购买商品: " + selectedPricing.toString());
        // 显示支付方式选择弹窗
        showPaymentDialogEvent.setValue(true);
    }

    /**
     * 重置显示支付弹窗事件
     */
    public void resetPaymentDialogEvent() {
        // false rather than null still fails the view's show check, so a redelivered value opens
        // nothing.
        showPaymentDialogEvent.setValue(false);
    }

    /**
     * 创建支付订单
     * @param payType 支付方式 0-支付宝 1-微信
     */
    public void createPayOrder(String payType) {
        Pricing selectedPricing = selectedPricingLiveData.getValue();
        if (selectedPricing == null) {
            errorLiveData.setValue("请先选择会员套餐");
            return;
        }

        // Stored before the request so the view knows which payment path to take when the order
        // arrives; a second call made before the first returns overwrites it.
        currentPayType = payType;
        loadingLiveData.setValue(true);

        // The order is created for the plan selected at call time, identified by its id.
        vipRepository.createPayOrder(selectedPricing.getId(), payType, new ApiCallback<PayOrderResponse>() {
            @Override
            public void onSuccess(BaseResponse<PayOrderResponse> response) {
                loadingLiveData.postValue(false);
                if (response.isSuccess() && response.getData() != null) {
                    payOrderResultLiveData.postValue(response.getData());
                } else {
                    errorLiveData.postValue(response.getMessage() != null
                            ? response.getMessage()
                            : "创建订单失败");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                loadingLiveData.postValue(false);
                errorLiveData.postValue(errorMsg);
            }
        });
    }

    /**
     * 清除支付订单结果
     */
    public void clearPayOrderResult() {
        // Null marks the result as handled, so an observer that attaches again skips it.
        payOrderResultLiveData.setValue(null);
    }
}
