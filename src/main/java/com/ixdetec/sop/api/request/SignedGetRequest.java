package com.ixdetec.sop.api.request;

import com.ixdetec.sop.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

class SignedGetRequest implements AuthCallback {

    final Map params;
    final String path;
    final boolean withParams;
    final ApiCallback callback;
    final BaseApi client;

    SignedGetRequest(BaseApi client, Map params, boolean withParams, String path, ApiCallback callback) {
        this.client = client;
        this.params = params;
        this.withParams = withParams;
        this.path = path;
        this.callback = callback;
    }

    /**
     * Unlike post and upload, this.params is never modified, so the caller's map keeps its
     * original keys.
     */
    @Override
    public void onToken(String token) {
        // keep an unsigned copy of the parameters for a retry
        final Map params = new HashMap<String, String>();
        params.putAll(this.params);
        final Map queryParams = new HashMap<String, String>();
        // queryParams holds only what goes on the query string. With withParams false the caller's params
        // are neither sent nor signed, only token, timestamp and signature.
        if (this.withParams) {
            queryParams.putAll(this.params);
        }

        queryParams.put("access_token", token);
        queryParams.put("timestamp", System.currentTimeMillis() + "");
        queryParams.put("signature", client.buildSignature(path, queryParams));
        try {
            String url = client.getModule() + "/" + client.getVersion() + path;
            // The request goes through upload with an empty file path, and every value travels in
            // the URL query.
            client.httpClient.upload(url + "?" + UrlUtil.buildQuery(queryParams), "",
                    new GetResponseHandler(this, params));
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
