/*
 * Receives WeChat SDK callbacks and finishes right after handling one, so it does not stay on
 * screen.
 */
package com.tianyou.jindu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.DTabSpec.PAccountActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.wechat.WeChatSignIn;

/**
 * 微信回调: 微信把请求的结果交给 <包名>.wxapi.WXEntryActivity。为绑定发起的授权
 * (LMApplication.appState == 1) 用授权码换得 {"openid","access_token"}，交给
 * PAccountActivity.pendingLoginJson，账号绑定页回到前台时据此绑定。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the SDK cannot handle the intent, no onReq or onResp call will follow, so the
        // activity closes here.
        if (!LMApplication.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, failed authorisations and any made outside appState 1 are dropped.
        // The token exchange runs synchronously on this callback before finish().
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && LMApplication.appState == 1) {
            PAccountActivity.pendingLoginJson = WeChatSignIn.accessToken(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
