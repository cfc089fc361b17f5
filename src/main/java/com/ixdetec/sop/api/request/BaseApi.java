/*
 * Base class for API clients. Each call wraps its path, parameters and callback in a
 * signed-request object, gets an access token through fetchAccessToken, and lets that object sign
 * and send the request once the token arrives. Module, version, app id, secret and token store
 * come in through the ApiConfig setters and are shared by every request and retry this client
 * makes.
 */
package com.ixdetec.sop.api.request;

import android.content.Context;

import com.ixdetec.sop.util.SignUtil;
import com.ixdetec.sop.util.UrlUtil;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class BaseApi<T> implements ApiConfig {

    /**
     * Resolves T from the generic superclass, so a subclass must extend BaseApi directly with a
     * plain class as its type argument, or these casts throw; the response handlers cast the
     * parsed T to BaseResponse2.
     */
    protected Class<T> entityType = (Class<T>) ((ParameterizedType) getClass()
            .getGenericSuperclass()).getActualTypeArguments()[0];
    HttpClient2 httpClient;
    TokenStore tokenStore;
    private String appId;
    private String secret;
    private String module;
    private String version;

    public BaseApi() {
        this.httpClient = HttpClient2.getInstance();
    }

    public String getModule() {
        return module;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public void setTokenStore(TokenStore tokenStore) {
        this.tokenStore = tokenStore;
    }

    /**
     * Signs module/version, the path and the query built from params, then uppercases the result;
     * callers put signature into the map only after this returns.
     */
    protected String buildSignature(String path, Map<String, String> params) {
        return SignUtil.sign(getModule() + "/" + getVersion() + path + UrlUtil.buildQuery(params, true)).toUpperCase();
    }

    /**
     * setTokenStore must run first, as getToken is called outside the try. With a stored token the
     * callback runs at once on the calling thread; without one a refresh POST goes out and
     * TokenResponseHandler takes over.
     */
    public void fetchAccessToken(final AuthCallback callback) {

        String token = tokenStore.getToken();
        if (token == null) {
            try {
                String url = getModule() + "/" + getVersion() + "/token";
                Map<String, String> params = new HashMap<>();
                params.put("op", "refresh");
                params.put("appid", appId);
                params.put("secret", secret);
                httpClient.post(url, params, new TokenResponseHandler(this, callback));
            } catch (Exception ex) {
                ex.printStackTrace();
                callback.onError(ex);
            }
        } else {
            callback.onToken(token);
        }
    }

    protected void post(final String path, Map<String, String> params, ApiCallback<T> callback) {
        final SignedPostRequest request = new SignedPostRequest(this, params, path, callback);
        fetchAccessToken(request);
    }

    /**
     * injectRawParams decides whether params are sent and signed at all.
     */
    protected void get(final String path, Map<String, String> params, boolean injectRawParams, ApiCallback<T> callback) {
        final SignedGetRequest request = new SignedGetRequest(this, params, injectRawParams, path, callback);
        fetchAccessToken(request);
    }

    protected void uploadObject(Context context, final String path, Object objectToBeUploaded, Map<String, String> params, ApiCallback<T> callback) {
        try {
            upload(context, path, JsonUtil.toJson(objectToBeUploaded), params, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void upload(Context context, final String path, final String filePath, Map<String, String> params,
                          ApiCallback<T> callback) {

        final SignedUploadRequest request = new SignedUploadRequest(this, params, path, filePath, context, callback);
        fetchAccessToken(request);

    }
}
