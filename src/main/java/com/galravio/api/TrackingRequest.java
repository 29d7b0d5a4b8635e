package com.galravio.api;

import android.content.Context;
import android.net.Uri;

import com.galravio.application.TrackingApiConfig;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Requests to the tracking server and to other addresses. The answers come back on the main
 * thread.
 */
public class TrackingRequest {

    public interface SuccessResponseListener {
        void onResponse(String response);
    }

    public interface SuccessResponsByteListener {
        void onResponseByte(byte[] response);
    }

    public interface ErrorResponseListener {
        void onErrorResponse(String message);
    }

    /**
     * GET on the tracking server: method, then the map as the query. Values go as given (a caller
     * may already have escaped a space as "%20"); only characters that a URL can't hold are
     * escaped.
     */
    public static void sendRequest(Context context, String method, Map<String, String> map,
            SuccessResponseListener success, ErrorResponseListener error) {
        // Example: method "a" and {k: "1 2"} give TRACKING_URL + "a?k=1%202&". The trailing '&',
        // or the '?' on an empty map, stays in the URL.
        StringBuilder url = new StringBuilder(TrackingApiConfig.TRACKING_URL).append(method).append('?');
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Keys go unescaped. '%' and ':' are kept, so "a%20b" stays as given and "a b" becomes
            // "a%20b".
            url.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue(), "%:")).append('&');
        }
        x.http().get(new RequestParams(url.toString()), textCallback(success, error));
    }

    /** POST of the map as a form to url + method. */
    public static void sendRecordRequest(Context context, String url, String method,
            Map<String, String> map, SuccessResponseListener success, ErrorResponseListener error) {
        x.http().post(formParams(url + method, map), textCallback(success, error));
    }

    /**
     * Each entry becomes a body field, in the map's iteration order.
     */
    public static RequestParams formParams(String url, Map<String, String> map) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }

    /**
     * Cancel and finish are ignored, so a cancelled request reaches neither listener.
     */
    private static Callback.CommonCallback<String> textCallback(final SuccessResponseListener success,
            final ErrorResponseListener error) {
        return new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                success.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // ex.getMessage() can be null; it is passed on as it is.
                error.onErrorResponse(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }
}
