/*
 * Asynchronous HTTP helper built on one shared OkHttpClient. Callers describe a call as an
 * HttpRequest holding a URL, headers, params, an optional body and GET or POST. executeRequest
 * turns it into an OkHttp request and enqueueRequest submits it. OkHttp's callback hands the
 * response to handleResponse, which chooses how to read the body from the callback's subtype:
 * String and JSON callbacks get text, any other callback gets raw bytes. Validation problems,
 * transport failures, non-2xx statuses and read or parse failures all arrive through onError as a
 * message string.
 */
package cn.norrovia.utils;

import android.text.TextUtils;

import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ULHttpUtil {
    /**
     * Used by every request and by cancelAllCalls. Only the connect timeout is set here; read and
     * write timeouts keep OkHttp's defaults.
     */
    public static OkHttpClient httpClient = new OkHttpClient
            .Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .build();
    public static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    public static final String CONTENT_TYPE_TEXT = "text/plain;charset=utf-8";
    public static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";
    /**
     * Media type used when a body is sent and no Content-Type header was given.
     */
    public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream;charset=utf-8";
    /**
     * Holds the same value as CONTENT_TYPE_HEADER_NAME. executeRequest reads the body's media type
     * from the headers map under this key.
     */
    public static final String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     * handleResponse picks how to read the body by checking the subinterfaces, so a plain
     * ResponseCallback receives a byte[] in onSuccess.
     */
    public interface ResponseCallback<R> {

        void onSuccess(R result);

        void onError(String msg);


        /**
         * Implementing this subtype makes handleResponse read the body as a String instead of
         * bytes.
         */
        interface StringResponseCallback extends ResponseCallback<String> {
            @Override
            void onSuccess(String result);
        }

        /**
         * The default onSuccess forwards to onBytesSuccess, so implementers write only the named
         * method. The JSON subtype below works the same way.
         */
        interface BytesResponseCallback extends ResponseCallback<byte[]> {
            void onBytesSuccess(byte[] result);

            @Override
            default void onSuccess(byte[] result) {
                onBytesSuccess(result);
            }
        }

        interface JsonResponseCallback extends ResponseCallback<JsonValue> {
            void onJsonSuccess(JsonValue result);

            @Override
            default void onSuccess(JsonValue result) {
                onJsonSuccess(result);
            }
        }


    }

    /**
     * Called from OkHttp's onResponse, on the client's worker thread, and takes over the response,
     * which handleResponse must close or consume.
     */
    public static void deliverResponse(final Response response, final ResponseCallback callback) {
        handleResponse(response, callback);
    }

    /**
     * Backed by a HashMap, so the query or form order does not follow insertion order, and a
     * repeated key keeps its last value.
     */
    public static class ParamsBuilder {
        public Map<String, String> params = new HashMap<>();

        public Map<String, String> getParams() {
            return params;
        }

        public ParamsBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }
    }

    /**
     * resolvedUrl is computed once in the constructor, and setUrl or setParams don't refresh it.
     * executeRequest never reads it and rebuilds the URL from url and params.
     */
    public static class HttpRequest {
        public String url;
        public String resolvedUrl;
        public Map<String, String> headers;

        public ULHttpMethod method = ULHttpMethod.GET;
        public Map<String, String> params;

        public byte[] body;

        public String getResolvedUrl() {
            return resolvedUrl;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public ULHttpMethod getMethod() {
            return method;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getUrl() {
            return url;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setMethod(ULHttpMethod method) {
            this.method = method;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public HttpRequest(String url) {
            // The cast selects the params overload. With null params, resolvedUrl equals url.
            this(url, null, (Map<String, String>) null, ULHttpMethod.GET);
        }

        /**
         * This constructor takes no params, so resolvedUrl is just the bare url and params stays
         * null.
         */
        public HttpRequest(String url, Map<String, String> headers, byte[] body, ULHttpMethod method) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.method = method;
            this.resolvedUrl = url;
        }

        /**
         * The params are built into resolvedUrl and also kept, because executeRequest appends them
         * again to the plain url.
         */
        public HttpRequest(String url, Map<String, String> headers, Map<String, String> params, byte[] body, ULHttpMethod method) {
            this.url = url;
            this.headers = headers;
            this.params = params;
            this.body = body;
            this.method = method;
            this.resolvedUrl = buildUrlWithParams(url, params);
        }

        public HttpRequest(String url, Map<String, String> headers, Map<String, String> params, ULHttpMethod method) {
            this.url = url;
            this.headers = headers;
            this.params = params;
            this.method = method;
            this.resolvedUrl = buildUrlWithParams(url, params);
        }


    }


    /**
     * Accepts a raw Map and hands it to the typed method, where each entry is read as String keys
     * and values.
     */
    public static String buildUrlWithParams(String url, Map params) {
        return appendQueryParams(url, params);
    }

    public static String appendQueryParams(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }

        StringBuilder urlBuilder = new StringBuilder(url);

        if (!url.contains("?")) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            urlBuilder.append(key).append("=").append(value);
            // Puts the separator only between entries, so the result never ends with "&".
            if (it.hasNext()) {
                urlBuilder.append("&");
            }
        }

        return urlBuilder.toString();
    }

    /**
     * Cancels queued calls first, then running ones. Each cancelled call reports through
     * onFailure, so its callback gets onError.
     */
    public static void cancelAllCalls() {
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : httpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }


    /**
     * A null or empty content type falls back to octet-stream. If the given string can't be
     * parsed, MediaType.parse returns null and the body is sent without a media type.
     */
    public static RequestBody createRequestBody(String contentType, byte[] data) {
        MediaType mediaType = MediaType.parse(TextUtils.isEmpty(contentType) ? CONTENT_TYPE_OCTET_STREAM : contentType);
        return RequestBody.create(mediaType, data);
    }


    public static void executeRequest(HttpRequest apiRequest, ResponseCallback callback) {
        // This failure and a POST without body or params are reported synchronously on the
        // caller's thread; all other outcomes arrive asynchronously.
        if (apiRequest == null || TextUtils.isEmpty(apiRequest.getUrl())) {
            if (callback != null) {
                callback.onError("request or url is null");
            }
            return;
        }

        Request.Builder builder = new Request.Builder();

        // Uses addHeader, so these headers add to any value already set rather than replace it.
        Map<String, String> extraHeaders = apiRequest.getHeaders();
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        String url = apiRequest.getUrl();
        // A GET appends params to the plain url. The url held in resolvedUrl is not used.
        if (apiRequest.getMethod() == ULHttpMethod.GET) {
            builder.get();

            if (apiRequest.getParams() != null) {
                url = appendQueryParams(url, apiRequest.getParams());
            }
        } else {
            // A POST with a body sends params in the query string. Without a body they become form
            // fields. With neither, requestBody stays null and the request fails through onError,
            // because OkHttp rejects a POST with a null body.
            RequestBody requestBody = null;
            if (apiRequest.body != null) {
                // The key must match "Content-Type" exactly, since a HashMap lookup is
                // case-sensitive.
                String contentType = extraHeaders != null ? extraHeaders.get(CONTENT_TYPE_HEADER) : null;
                requestBody = createRequestBody(contentType, apiRequest.body);

                if (apiRequest.getParams() != null) {
                    url = appendQueryParams(url, apiRequest.getParams());
                }
            } else if (apiRequest.getParams() != null) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                Map<String, String> params = apiRequest.getParams();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
                requestBody = formBuilder.build();
            }

            if (requestBody == null) {
                if (callback != null) {
                    callback.onError("request body and params are null");
                }
                return;
            }
            builder.post(requestBody);
        }
        enqueueRequest(url, builder, callback);
    }

    /**
     * Applying the url happens here, before enqueueing. An invalid HTTP or HTTPS URL makes OkHttp
     * throw IllegalArgumentException on the caller's thread instead of calling onError.
     */
    public static void enqueueRequest(String url, Request.Builder builder, final ResponseCallback callback) {
        Request request = builder.url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Only the exception message is passed on, so callers see text such as
                    // "fail:exception msg:Canceled" after cancelAllCalls.
                    callback.onError("fail:exception msg:" + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                deliverResponse(response, callback);
            }
        });
    }

    /**
     * Reading the body through string() or bytes() also closes the response. With no callback, the
     * response is closed directly so its connection is released.
     */
    public static void handleResponse(final Response response, final ResponseCallback callback) {
        if (callback == null) {
            response.close();
            return;
        }
        if (response.isSuccessful()) {
            try {
                // The checks run in order: String, then JSON, then a fallback to bytes for any
                // other callback type.
                if (callback instanceof ResponseCallback.StringResponseCallback) {
                    String result = response.body().string();
                    callback.onSuccess(result);
                    return;
                }

                if (callback instanceof ResponseCallback.JsonResponseCallback) {
                    String result = response.body().string();
                    // A null result from parseJson counts as a parse failure and is reported with
                    // the raw text appended.
                    JsonValue jsonValue = ULTool.parseJson(result);
                    if (jsonValue != null) {
                        callback.onSuccess(jsonValue);
                    } else {
                        callback.onError("result can not parse to json:" + result);
                    }
                    return;
                }

                byte[] bytes = response.body().bytes();
                callback.onSuccess(bytes);
            } catch (Exception e) {
                callback.onError("fail:exception msg:" + e.getMessage());
            }

        } else {

            String msg = "";
            try {
                // Reading the error body is best effort: if it fails, msg stays empty. A 404 then
                // gives "fail:response msg:code = 404,msg =Not Found,body=".
                msg = response.body().string();
            } catch (Exception e) {
            }
            callback.onError("fail:response msg:code = " + response.code() + ",msg =" + response.message() + ",body=" + msg);
        }
    }

    /**
     * executeRequest treats anything other than GET as POST.
     */
    public enum ULHttpMethod {
        POST, GET
    }


    public static ParamsBuilder createParamsBuilder() {
        return new ParamsBuilder();
    }

    /**
     * Returns the same builder type as createParamsBuilder. Whether params go into a query string
     * or a form body is decided later in executeRequest by whether a body is present.
     */
    public static ParamsBuilder createFormBuilder() {
        return new ParamsBuilder();
    }


}
