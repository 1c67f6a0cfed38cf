/*
 * Receives result intents from the open SDK: each intent, whether delivered at creation or later,
 * goes to IWXAPI.handleIntent with this activity as handler, which calls onReq or onResp.
 * Authorization responses are routed by error code to WeChatHelper's success, cancel or failure
 * handlers, and the activity finishes after any request or response.
 */
package com.garrevan.Ysanalysis.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.garrevan.Ysanalysis.utils.WeChatHelper;

/**
 * 接收微信 SDK 回调的 Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 使用统一的方式注册微信API
        api = WeChatHelper.registerWeChatAPI(this);
        
        try {
            // A false result or an exception closes the activity at once.
            boolean result = api.handleIntent(getIntent(), this);
            if (!result) {
                Log.e(TAG, "handleIntent failed");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        try {
            // Unlike onCreate, the result is ignored here and the activity is not finished on
            // failure.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // 不处理微信主动发起的请求
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: errCode = " + resp.errCode + "err = " + resp.errStr);

        // 微信授权响应
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 授权成功，获取到 code
                    String code = authResp.code;
                    Log.d(TAG, "WeChat Login Success, code: " + code);
                    WeChatHelper.handleLoginSuccess(code);
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 用户取消授权
                    Log.d(TAG, "WeChat Login Cancelled");
                    WeChatHelper.handleLoginCancel();
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 授权被拒绝
                    Log.d(TAG, "WeChat Login Denied");
                    // Denial and every unlisted error code both go to the failure handler with the
                    // code.
                    WeChatHelper.handleLoginFailure(resp.errCode);
                    break;

                default:
                    // 其他错误
                    Log.d(TAG, "WeChat Login Error: " + resp.errCode);
                    WeChatHelper.handleLoginFailure(resp.errCode);
                    break;
            }
        }

        // 处理完回调后关闭页面
        finish();
    }
}
