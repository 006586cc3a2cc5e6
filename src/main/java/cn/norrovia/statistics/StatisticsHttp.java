/*
 * Sends statistics HTTP requests asynchronously through one shared OkHttp client and passes each
 * outcome to a ResultCallback. A caller fills an HttpRequest with a URL, optional headers, a
 * method, and either raw body bytes or string params. send checks the blocked flag and the URL,
 * turns params into a query string or a form body, then enqueues the call. Responses go through
 * handleResponse to dispatchResponse, which gives text to a StringCallback and bytes to any other
 * callback. cancelAll works through the same client's dispatcher.
 */
package cn.norrovia.statistics;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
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

public class StatisticsHttp {
    /**
     * Built once in the static block with a 5 second connect timeout and shared by every send,
     * which is why cancelAll can reach every call.
     */
    private static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    /**
     * Appends params as a query string. Example: base api with params k=v and n=2 becomes
     * api/?k=v&n=2, and api?x=1 becomes api?x=1&k=v&n=2. Keys and values are percent-encoded,
     * pairs follow the map's iteration order, and an empty map leaves a trailing /? or &.
     */
    private static String buildUrlWithParams(String baseUrl, Map<String, String> params) {
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        // 如果URL不含?，补全/和?，否则追加&
        if (!baseUrl.contains("?")) {
            if (!baseUrl.endsWith("/")) {
                urlBuilder.append("/");
            }
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        // 添加参数
        int count = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (count > 0) {
                urlBuilder.append("&");
            }
            urlBuilder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
            count++;
        }

        return urlBuilder.toString();
    }

    private static RequestBody createOctetStreamBody(byte[] data) {
        // Raw POST bytes are sent with the octet-stream media type.
        return RequestBody.create(MediaType.parse(TYPE_OCTET_STREAM), data);
    }

    public enum HttpMethod {
        POST,
        GET,
    }

    public static class HttpRequest {
        private String url;
        private Map<String, String> headers;
        private byte[] body;
        /**
         * Every constructor overwrites this default, and send treats any value other than GET,
         * null included, as POST.
         */
        private HttpMethod method = HttpMethod.GET;
        /**
         * Different constructors set either body or params; send checks which one is non-null to
         * decide how the request is encoded.
         */
        private Map<String, String> params;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setMethod(HttpMethod method) {
            this.method = method;
        }

        public HttpMethod getMethod() {
            return method;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public HttpRequest(String url) {
            // The cast selects the params constructor over the byte[] one, since a bare null would
            // match both.
            this(url, null, (Map<String, String>) null, HttpMethod.GET);
        }

        public HttpRequest(String url, Map<String, String> headers, Map<String, String> params, HttpMethod method) {
            this.url = url;
            this.headers = headers;
            this.params = params;
            this.method = method;
        }

        public HttpRequest(String url, Map<String, String> headers, byte[] body, HttpMethod method) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.method = method;
        }
    }

    public interface ResultCallback<R> {
        void onResult(R result);

        void onFailure(String message);

        /**
         * Extends the raw type, so onResult takes Object; dispatchResponse checks for this
         * interface and passes the body as a String.
         */
        interface StringCallback extends ResultCallback {
            @Override
            void onResult(Object result);

            void onText(String text);
        }

        /**
         * This callback, like any callback that is not a StringCallback, receives the body as a
         * byte array.
         */
        interface ByteArrayCallback extends ResultCallback<byte[]> {
            @Override
            void onResult(byte[] result);
        }
    }

    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String TYPE_OCTET_STREAM = "application/octet-stream;charset=utf-8";
    public static final String TYPE_TEXT_PLAIN = "text/plain;charset=utf-8";
    public static final String TYPE_JSON = "application/json;charset=utf-8";

    /**
     * Cancelled calls still report through OkHttp's onFailure, and so reach the callback's onFailure.
     */
    public static void cancelAll() {
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * While true, send fails every request at once through onFailure and makes no network call.
     */
    public static boolean blocked = false;

    public static void send(HttpRequest request, final ResultCallback callback) {
        if (blocked) {
            if (callback != null) {
                callback.onFailure("request is blocked");
            }
            return;
        }

        // A null request or an empty URL is rejected before any request building.
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            if (callback != null) {
                callback.onFailure("request or url is null");
            }
            return;
        }

        Request.Builder builder = new Request.Builder();

        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // A POST needs a body or params, because OkHttp rejects a POST with a null body; with
        // neither, send fails through onFailure.
        RequestBody body = null;
        String url = request.getUrl();
        // GET请求将params拼接到URL
        if (request.getMethod() == HttpMethod.GET) {
            // GET params go into the URL, and a GET never carries a body, even when one was set.
            builder.get();
            // 添加URL参数
            if (request.getParams() != null) {
                url = buildUrlWithParams(url, request.getParams());
            }
        } else {
            // POST请求处理
            if (request.body != null) {
                // 使用application/octet-stream格式
                body = createOctetStreamBody(request.body);
                // 如果同时有params，也拼接到URL
                if (request.getParams() != null) {
                    url = buildUrlWithParams(url, request.getParams());
                }
            } else if (request.getParams() != null) {
                // POST请求使用params作为表单
                FormBody.Builder formBuilder = new FormBody.Builder();
                // Params become form fields; for example, a=1 and b=2 produce the form body
                // a=1&b=2.
                for (Map.Entry<String, String> p : request.getParams().entrySet()) {
                    formBuilder.add(p.getKey(), p.getValue());
                }
                body = formBuilder.build();
            }
            if (body == null) {
                if (callback != null) {
                    callback.onFailure("request body and params are null");
                }
                return;
            }
            builder.post(body);
        }

        // The URL is applied only now, after the GET path or the body-plus-params path may have
        // extended it.
        enqueue(url, builder, callback);

    }

    /**
     * Forwards to dispatchResponse, which closes or fully reads the response on every path.
     */
    public static void handleResponse(Response response, ResultCallback callback) {
        dispatchResponse(response, callback);
    }

    private static void dispatchResponse(Response response, ResultCallback callback) {
        // With no callback, the response is closed at once so its connection is released.
        if (callback == null) {
            response.close();
            return;
        }

        // Only 2xx responses count as success. Any other status reaches onFailure with its code
        // and message.
        if (response.isSuccessful()) {
            try {
                if (callback instanceof ResultCallback.StringCallback) {
                    // string() and bytes() read the whole body and then close it, so this path
                    // needs no separate close.
                    callback.onResult(response.body().string());
                } else {
                    callback.onResult(response.body().bytes());
                }
            } catch (Exception e) {
                // Read errors, including a missing body, reach onFailure with the exception's
                // message.
                callback.onFailure("fail:exception" + " msg:" + e.getMessage());
            }
        } else {
            response.close();
            // Example message for a 404: fail:response msg:code = 404,msg =Not Found.
            callback.onFailure("fail:response" + " msg:" + "code = " + response.code() + ",msg =" + response.message());
        }
    }

    private static void enqueue(String url, Request.Builder builder, ResultCallback callback) {
        Request request = builder.url(url).build();
        // OkHttp runs both callbacks on its dispatcher threads, not on the thread that called
        // send.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and timeouts, such as passing the 5 second connect limit,
                // arrive here.
                if (callback != null) {
                    callback.onFailure("fail:exception" + " msg:" + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, callback);
            }
        });
    }

}
