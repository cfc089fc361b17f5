/*
 * Holds a POST until a token arrives, then adds access_token, timestamp and a signature over both
 * to the parameters and sends them with HttpClient2.post, leaving the reply to
 * PostResponseHandler.
 */
package com.ixdetec.sop.api.request;

import java.util.HashMap;
import java.util.Map;

class SignedPostRequest implements AuthCallback {

    final Map params;
    final String path;
    final ApiCallback callback;
    final BaseApi client;

    SignedPostRequest(BaseApi client, Map params, String path, ApiCallback callback) {
        this.client = client;
        this.params = params;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onToken(String token) {
        // keep an unsigned copy of the parameters for a retry
        final Map params = new HashMap<String, String>();
        params.putAll(this.params);
        // These puts go into the caller's own map, so after the call it holds token, timestamp and
        // signature.
        this.params.put("access_token", token);
        this.params.put("timestamp", System.currentTimeMillis() + "");
        this.params.put("signature", client.buildSignature(path, this.params));
        try {
            String url = client.getModule() + "/" + client.getVersion() + path;
            // The handler gets the pre-signing copy, not this.params.
            client.httpClient.post(url, this.params, new PostResponseHandler(this, params));
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError(ex);
        }
    }

    @Override
    public void onError(Throwable ex) {
        callback.onError(ex);
    }
}
