// Plain stand-in for the WeChat SDK's share messages (share service, not rebuilt).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    public static class Resp extends BaseResp {
        @Override
        public int getType() { return 2; }
    }
}
