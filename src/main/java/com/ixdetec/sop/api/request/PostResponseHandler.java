/*
 * Handles the reply to a signed POST by parsing it into the client's entity type and reporting
 * success, a server error or a parse failure to the caller, retrying through client.post when the
 * token has expired.
 */
package com.ixdetec.sop.api.request;

import com.ixdetec.sop.api.models.BaseResponse2;
import com.ixdetec.sop.api.models.ErrorCodes;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

class PostResponseHandler implements ResponseCallback {

    final SignedPostRequest request;
    /**
     * Copy of the caller's parameters taken before token, timestamp and signature were added, so a
     * retry is signed afresh.
     */
    final Map params;

    PostResponseHandler(SignedPostRequest request, Map params) {
        this.request = request;
        this.params = params;
    }

    @Override
    public void onResponse(String body) {
        try {
            BaseResponse2 response = (BaseResponse2) JsonUtil.parse(body, request.client.entityType);
            if (response != null) {
                if (response.getCode().intValue() == ErrorCodes.TOKEN_EXPIRED.intValue()) {
                    request.client.tokenStore.clear();
                    request.client.post(request.path, params, request.callback);
                } else if (response.getCode().intValue() == 0) {
                    request.callback.onSuccess(response);
                } else {
                    request.callback.onError(new IOException(response.getMessage()));
                }
            } else {
                // A null parse result is reported to the callback as an error.
                request.callback.onError(new IOException("Empty or unexpected response"));
            }
        } catch (JSONException ex) {
            request.callback.onError(ex);
        }
    }

    @Override
    public void onError(Throwable ex) {
        request.callback.onError(ex);
    }
}
