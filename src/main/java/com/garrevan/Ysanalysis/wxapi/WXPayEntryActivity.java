/*
 * Receives the WeChat SDK's callback intent, passes payment results to PaymentHelper, then closes.
 * The API object is created in onCreate and reused by onNewIntent, so onCreate must run first. An
 * intent the SDK cannot handle finishes the activity at once, and every request or response ends
 * with finish().
 */
package com.garrevan.Ysanalysis.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.PaymentHelper;
import com.garrevan.Ysanalysis.utils.WeChatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 接收微信支付结果的 Activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WeChatHelper.registerWeChatAPI(this);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent runs before handleIntent so that getIntent() matches the intent being
        // processed when the activity is reused.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(TAG, "onResp: errCode = " + resp.errCode);
        // Only pay responses are forwarded. Responses of other types are logged and then the
        // screen closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PaymentHelper.handleWeChatPayResult(resp.errCode, resp.errStr);
        }
        finish();
    }
}
