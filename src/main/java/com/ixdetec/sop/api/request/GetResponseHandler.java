/*
 * Handles the reply to a signed GET: the body is parsed into the client's entity type and handed
 * to the caller, or on TOKEN_EXPIRED the token store is cleared and the request is sent again
 * through client.get.
 */
package com.ixdetec.sop.api.request;

import com.ixdetec.sop.api.models.BaseResponse2;
import com.ixdetec.sop.api.models.ErrorCodes;

import java.util.Map;

import org.json.JSONException;

class GetResponseHandler implements ResponseCallback {

    final SignedGetRequest request;
    final Map params;

    GetResponseHandler(SignedGetRequest request, Map params) {
        this.request = request;
        this.params = params;
    }

    @Override
    public void onResponse(String body) {
        try {
            BaseResponse2 response = (BaseResponse2) JsonUtil.parse(body, request.client.entityType);
            if (response != null) {
                // Every other code, error codes included, goes to onSuccess; the retry uses the
                // parameters as they were before signing.
                if (response.getCode().intValue() == ErrorCodes.TOKEN_EXPIRED.intValue()) {
                    request.client.tokenStore.clear();
                    request.client.get(request.path, params, request.withParams, request.callback);
                } else {
                    request.callback.onSuccess(response);
                }
            } else {
                // A null parse result is reported as an error.
                request.callback.onError(new JSONException("Empty or unexpected response"));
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
