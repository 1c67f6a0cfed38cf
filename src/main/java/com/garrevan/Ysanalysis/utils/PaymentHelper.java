/*
 * Starts Alipay and WeChat payments and reports each through a PayResultCallback as success,
 * cancel or failure. Alipay's blocking pay call runs on a new thread, and its result is posted to
 * the main thread. WeChat answers later: the callback waits in a static field until
 * handleWeChatPayResult takes and clears it. Only one WeChat payment can wait at a time, and a
 * newer request replaces the older callback.
 */
package com.garrevan.Ysanalysis.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.garrevan.Ysanalysis.data.model.response.PayOrderResponse;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

/**
 * 支付工具：支付宝（订单串）、微信支付（结果由 WXPayEntryActivity 回传）
 */
public final class PaymentHelper {

    private static final String TAG = "PaymentHelper";

    /** 等待微信支付结果的回调 */
    private static PayResultCallback pendingWeChatCallback;

    public interface PayResultCallback {
        void onSuccess(String message);

        void onCancel();

        void onFailure(String errorMsg);
    }

    private PaymentHelper() {
    }

    /**
     * 支付宝支付：在子线程调起支付，结果回到主线程
     */
    public static void payWithAlipay(Activity activity, String orderString, PayResultCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // payV2 blocks while the payment UI is shown, which is why it runs on this worker
            // thread.
            Map<String, String> result = new PayTask(activity).payV2(orderString, true);
            String status = result.get("resultStatus");
            LogUtils.d(TAG, "支付宝支付结果: " + result);
            main.post(() -> {
                // The code maps "9000" to success, "6001" to cancel and "8000" to a failure saying
                // the result is still being confirmed. Anything else, including a missing status,
                // fails with the memo or a default text.
                if ("9000".equals(status)) {
                    callback.onSuccess("支付成功");
                } else if ("6001".equals(status)) {
                    callback.onCancel();
                } else if ("8000".equals(status)) {
                    callback.onFailure("支付结果确认中，请稍后查看");
                } else {
                    String memo = result.get("memo");
                    callback.onFailure(memo == null || memo.isEmpty() ? "支付失败" : memo);
                }
            });
        }, "AlipayTask").start();
    }

    /**
     * 微信支付：调起微信，结果由 WXPayEntryActivity 通过 handleWeChatPayResult 回传
     */
    public static void payWithWeChat(Activity activity, PayOrderResponse response, PayResultCallback callback) {
        IWXAPI api = WeChatHelper.registerWeChatAPI(activity);
        // Without WeChat installed, the call fails at once and no callback is stored.
        if (!api.isWXAppInstalled()) {
            callback.onFailure("未安装微信，请先安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = response.getAppId();
        req.partnerId = response.getPartnerId();
        req.prepayId = response.getPrepayId();
        req.packageValue = response.getPackageValue();
        req.nonceStr = response.getNonceStr();
        req.timeStamp = response.getTimeStamp();
        req.sign = response.getSign();
        // The callback is stored before sendReq because the result arrives later; if sendReq
        // returns false, the field is cleared so a stray result is ignored.
        pendingWeChatCallback = callback;
        if (!api.sendReq(req)) {
            pendingWeChatCallback = null;
            callback.onFailure("调起微信支付失败");
        }
    }

    /**
     * 微信支付结果（WXPayEntryActivity 调用）
     */
    public static void handleWeChatPayResult(int errCode, String errStr) {
        // Read-and-clear makes each callback fire at most once; a result with nothing pending,
        // such as a repeated delivery, is only logged.
        PayResultCallback callback = pendingWeChatCallback;
        pendingWeChatCallback = null;
        if (callback == null) {
            LogUtils.w(TAG, "没有等待中的微信支付: " + errCode);
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess("支付成功");
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            callback.onFailure(errStr == null || errStr.isEmpty() ? "支付失败" : errStr);
        }
    }
}
