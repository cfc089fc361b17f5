/*
 * Receives WeChat SDK callbacks for login and share results and passes them on as an in-app
 * broadcast. onCreate creates the API with the app id, registers it and hands the launching intent
 * to handleIntent, which calls onReq or onResp; onNewIntent does the same for later intents.
 * onResp turns a login or share response into a Bundle holding errCode, plus the login code when
 * the state matches. It sends that Bundle with action com.evlevel.fanspiedemo.app.wxlogin to this
 * package only, then finishes.
 */
package com.evlevel.fanspiedemo.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	 private IWXAPI iwxapi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        iwxapi=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);                        
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.handleIntent(this.getIntent(),this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
        // Incoming requests are only logged and shown as a toast; nothing is sent back.
        Log.i("WXEntryActivity", "req = " + baseReq);
        Toast.makeText(this, "onReq", Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onResp(BaseResp baseResp) {
		SendAuth.Resp resp = null;
        SendMessageToWX.Resp smtWX = null;
		// Type 1 is cast to the login response and type 2 to the share response; any other type
		// leaves both null, so an empty Bundle is broadcast.
		switch (baseResp.getType()) {
			case 1: // 授权登录
								resp = (SendAuth.Resp) baseResp;
								break;
			case 2: // 分享消息
								smtWX = (SendMessageToWX.Resp) baseResp;
								break;
			default       :
								break;
		}
		
        Bundle bundle = new Bundle();
        
        if (resp != null) {
                // Only denied, cancelled and OK are recorded; any other errCode leaves the Bundle
                // without errCode.
                switch (resp.errCode) {
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                                bundle.putInt("errCode", resp.errCode);
                                break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                                bundle.putInt("errCode", resp.errCode);
                                break;
                        case BaseResp.ErrCode.ERR_OK:
                                bundle.putInt("errCode", resp.errCode);
                                // The login code is added only when the returned state equals
                                // yuan7dan_wx; otherwise receivers get errCode alone.
                                if ("yuan7dan_wx".equals(resp.state)) {
                                		bundle.putString("code", resp.code);
                                }
                                break;
                }
        }else if(smtWX != null){
        		 switch (smtWX.errCode) {
                 case BaseResp.ErrCode.ERR_AUTH_DENIED:
                         bundle.putInt("errCode", smtWX.errCode);
                         break;
                 case BaseResp.ErrCode.ERR_USER_CANCEL:
                         bundle.putInt("errCode", smtWX.errCode);
                         break;
                 case BaseResp.ErrCode.ERR_OK:
                         bundle.putInt("errCode", smtWX.errCode);
                         Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
                         break;
                 }
        }
        
        Intent intent = new Intent("com.evlevel.fanspiedemo.app.wxlogin");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtras(bundle);
        this.sendBroadcast(intent);
        // The activity finishes after every response, whatever its type or result.
        this.finish();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // setIntent keeps getIntent in step with the newest intent before it is handled.
	    setIntent(intent);
	    iwxapi.handleIntent(intent, this);
	    Log.i("WXEntryActivity", "intent received");
	}
}
