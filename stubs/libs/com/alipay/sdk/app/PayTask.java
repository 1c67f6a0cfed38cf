/*
 * STAND-IN for the Alipay SDK's PayTask (com.alipay.sdk), which no registry here serves (see README, "Stand-ins").
 * Billing is not rebuilt: this stand-in takes the order and always answers that it was not paid
 * (resultStatus 6001, the user left the payment), so no order is ever paid through the app here.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers the payment result as the SDK does: resultStatus, result, memo. Never paid. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
