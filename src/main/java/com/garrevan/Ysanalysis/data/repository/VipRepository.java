package com.garrevan.Ysanalysis.data.repository;

import com.garrevan.Ysanalysis.data.model.request.PayOrderRequest;
import com.garrevan.Ysanalysis.data.model.request.PricingRequest;
import com.garrevan.Ysanalysis.data.model.response.PayOrderResponse;
import com.garrevan.Ysanalysis.data.model.response.Pricing;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;

import java.util.List;

/**
 * 会员仓库：套餐列表、创建支付订单
 */
public class VipRepository {

    private static volatile VipRepository instance;

    private VipRepository() {
    }

    public static VipRepository getInstance() {
        if (instance == null) {
            synchronized (VipRepository.class) {
                if (instance == null) {
                    instance = new VipRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取会员套餐列表
     */
    public void getPricingList(ApiCallback<List<Pricing>> callback) {
        ApiCalls.enqueue(RetrofitClient.getApiService().getPricingList(PricingRequest.createDefault()), callback);
    }

    /**
     * 创建支付订单
     *
     * @param payType 支付方式 0-支付宝 1-微信
     */
    public void createPayOrder(Integer pricingId, String payType, ApiCallback<PayOrderResponse> callback) {
        ApiCalls.enqueue(RetrofitClient.getApiService().createPayOrder(new PayOrderRequest(pricingId, payType)), callback);
    }
}
