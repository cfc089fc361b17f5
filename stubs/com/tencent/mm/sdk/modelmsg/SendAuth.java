// Plain stand-in for the WeChat SDK's sign-in messages (sign-in service, not rebuilt).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() { return 1; }
    }
}
