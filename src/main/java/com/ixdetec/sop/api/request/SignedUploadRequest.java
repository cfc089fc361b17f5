/*
 * Holds an upload until a token arrives, then adds access_token, timestamp and signature to the
 * parameters, puts all of them on the URL's query string and uploads filePath through
 * HttpClient2.upload, with UploadResponseHandler taking the reply.
 */
package com.ixdetec.sop.api.request;

import android.content.Context;

import com.ixdetec.sop.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

class SignedUploadRequest implements AuthCallback {

    final Map params;
    final String path;
    final String filePath;
    final ApiCallback callback;
    final BaseApi client;
    /**
     * Not used for the first upload; kept so a token-expired retry can pass it back to
     * client.upload.
     */
    final Context context;

    SignedUploadRequest(BaseApi client, Map params, String path, String filePath, Context context, ApiCallback callback) {
        this.client = client;
        this.params = params;
        this.path = path;
        this.filePath = filePath;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onToken(String token) {
        // keep an unsigned copy of the parameters for a retry
        final Map params = new HashMap<String, String>();
        params.putAll(this.params);

        // Written into the caller's map, while the copy above stays free of these keys.
        this.params.put("access_token", token);
        this.params.put("timestamp", System.currentTimeMillis() + "");
        this.params.put("signature", client.buildSignature(this.path, this.params));
        try {
            String url = client.getModule() + "/" + client.getVersion() + path;
            client.httpClient.upload(url + "?" + UrlUtil.buildQuery(this.params), this.filePath, new UploadResponseHandler(this, params));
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
