/*
 * Registers this device for cloud push by posting an id, the device id, an alarm mask and session
 * fields to the push AppRegister endpoint, then acting on the reply's ret field. getRegister
 * builds its mask from the alarm list stored under pushCloudalarmState, through getMask.
 * getNewRegister sends a mask the caller supplies and saves it under a preference chosen by idKey.
 * Both store isPushState as true and set a push alias only after an OK reply. A FAIL reply or a
 * request error shows a toast, and any other reply changes nothing.
 */
package com.aldetia.personal.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPushRegister {
    /**
     * idKey is the map key holding idValue. The "mask" entry is always rebuilt from stored
     * preferences, so an idValue passed under the key "mask" would be overwritten.
     */
    public static void getRegister(final Context context, String name, String idKey, String idValue) {
        // Keys put after idKey win a clash, so an idKey of imei, platform, appkey, sessionId or
        // loginToken is replaced as well, while an idKey of id instead replaces name.
        Map<String, String> map = new HashMap<>();
        map.put("id", name);
        map.put(idKey, idValue);
        String deviceID = CommonUtil.getDeviceID(context);
        Log.i("TAG", "imei:" + deviceID);
        map.put("imei", deviceID);
        map.put("mask", getMask());
        map.put("platform", "android");
        map.put("appkey", TrackingApiConfig.PUSH_AppKey);
        map.put("sessionId", Resource.sessionId);
        map.put("loginToken", Resource.loginToken);

        CloudRequest.sendRecordRequest(context, "http/Push/AppRegister.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                // Parse failures and other exceptions are printed and swallowed, so a reply that
                // is not JSON shows no toast and leaves preferences as they were.
                try {
                    JSONObject response = new JSONObject(result);
                    // A reply without ret is ignored silently, and ret values other than OK and
                    // FAIL fall through every branch below.
                    if (null == response || !response.has("ret")) {
                        return;
                    }
                    if (response.optString("ret").equals("OK")) {
                        CommonUtil.setPreferences("isPushState", true);
                        // A value never saved reads as false, which picks the user alias.
                        boolean isLastPersonal = CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
                        if (isLastPersonal) {
                            CloudJpushUtil.setAlias(context, "1");
                        } else {
                            CloudJpushUtil.setAlias(context, "2");
                        }
                    } else if (response.optString("ret").equals("FAIL")) {
                        // The server's msg is shown when present and non-empty; otherwise the
                        // fixed failure text is shown.
                        if (response.has("msg") && !TextUtils.isEmpty(response.optString("msg"))) {
                            ToastUtil.showShort(response.optString("msg"));
                        } else {
                            ToastUtil.showShort("开启推送功能失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String response) {
                // Network or server errors get the same fixed failure text as a FAIL reply without
                // msg.
                ToastUtil.showShort("开启推送功能失败");
            }
        });

    }

    /**
     * Unlike getRegister, this sends the caller's mask as "mask". Each call's success callback
     * builds the alias from its own idValue.
     */
    public static void getNewRegister(final Context context, final String name, final String idKey, final String idValue, final String mask) {
        Map<String, String> map = new HashMap<>();
        map.put("id", name);
        map.put(idKey, idValue);
        String deviceID = CommonUtil.getDeviceID(context);
        Log.i("TAG", "imei:" + deviceID);
        map.put("imei", deviceID);
        map.put("mask", mask);
        map.put("platform", "android");
        map.put("appkey", TrackingApiConfig.PUSH_AppKey);
        map.put("sessionId", Resource.sessionId);
        map.put("loginToken", Resource.loginToken);

        CloudRequest.sendRecordRequest(context, "http/Push/AppRegister.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if (null == response || !response.has("ret")) {
                        return;
                    }
                    if (response.optString("ret").equals("OK")) {
                        CommonUtil.setPreferences("isPushState", true);
                        // Only the keys "userId" and "vehicleId" record the sent mask. For any
                        // other key, the OK response still sets isPushState but saves no per-type
                        // setting.
                        if (idKey.equals("userId")) {
                            // The alias type is 3 and carries the caller's idValue, unlike
                            // getRegister, which picks type 1 or 2 from the last login type.
                            CloudJpushUtil.setNewAlias(context,"3",idValue);
                            CommonUtil.setPreferences("lastCompanyPushSet", mask);
                        } else if(idKey.equals("vehicleId")){
                            CloudJpushUtil.setNewAlias(context,"3",idValue);
                            CommonUtil.setPreferences("lastPersonalPushSet", mask);
                        }
                    } else if (response.optString("ret").equals("FAIL")) {
                        if (response.has("msg") && !TextUtils.isEmpty(response.optString("msg"))) {
                            ToastUtil.showShort(response.optString("msg"));
                        } else {
                            ToastUtil.showShort("开启推送功能失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String response) {
                ToastUtil.showShort("开启推送功能失败");
            }
        });

    }

    /**
     * Builds the alarm mask from the stored list: each entry's id, counted from 1, picks slot id-1
     * of a 26-slot array, and the slots are joined from last to first. For entries {id 1, state 1}
     * and {id 2, state 0}, slot 0 is 1 and slot 1 is 0, so the mask ends in 01 and id 1 is the
     * rightmost character.
     */
    private static String getMask() {
        String mask = "";
        String alarmState;
        // 读取报警推送状态列表，未保存时使用默认列表并保存
        if (TextUtils.isEmpty(CommonUtil.getPreference("pushCloudalarmState", String.class))) {
            alarmState = IllegalQueryInfo.CLOUDALARM;
            CommonUtil.setPreferences("pushCloudalarmState", alarmState);
        } else {
            alarmState = CommonUtil.getPreference("pushCloudalarmState", String.class);
        }
        try {
            // If the stored text is not a JSON array, the exception is caught before any slot is
            // joined, so the mask comes back empty.
            JSONArray mrStateList = new JSONArray(alarmState);
            String[] mrStateString = new String[26];

            for (int i = 0; i < mrStateList.length(); i++) {
                try {

                    // An id below 1 or above 26, a missing id (read as 0), or an entry that is not
                    // an object throws here; the catch skips just that entry and the loop goes on.
                    mrStateString[mrStateList.optJSONObject(i).optInt("id") - 1] = mrStateList.optJSONObject(i).optString("state");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = mrStateString.length - 1; i >= 0; i--) {
                mask += mrStateString[i];

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mask;
    }
}
