/*
 * Sends form POSTs to the address in TrackingApiConfig.CLOUD_URL, with path appended and the map
 * as body fields. The text variant hands everything to TrackingRequest. The byte variant builds
 * the same form through TrackingRequest.formParams but asks xUtils for the raw body.
 */
package com.aldetia.api;

import android.content.Context;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * POST requests to the cloud server. Callers may send from any thread; the answers come back on
 * the main thread.
 */
public class CloudRequest {

    /**
     * Delegates with the cloud base address, so the result arrives as a String through
     * TrackingRequest's shared callback.
     */
    public static void sendRecordRequest(Context context, String path, Map<String, String> map,
            TrackingRequest.SuccessResponseListener success, TrackingRequest.ErrorResponseListener error) {
        TrackingRequest.sendRecordRequest(context, TrackingApiConfig.CLOUD_URL, path, map, success, error);
    }

    public static void sendRequestByte(Context context, String path, Map<String, String> map,
            final TrackingRequest.SuccessResponsByteListener success,
            final TrackingRequest.ErrorResponseListener error) {
        // The byte[] type parameter makes xUtils return the body unconverted, for payloads such as
        // photos.
        x.http().post(TrackingRequest.formParams(TrackingApiConfig.CLOUD_URL + path, map),
                new Callback.CommonCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] result) {
                        success.onResponseByte(result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Only the message is forwarded, which is null for exceptions that carry
                        // none.
                        error.onErrorResponse(ex.getMessage());
                    }

                    // A cancelled request reports to neither listener.
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }
}
