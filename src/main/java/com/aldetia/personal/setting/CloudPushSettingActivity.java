/*
 * Shows the push settings screen: a switch that turns cloud push on or off, and a list of alarm
 * types, each with its own state, kept as a JSON array under pushCloudalarmState. The adapter and
 * the pushid callback share one array, so a toggle edits the same objects the list draws. Turning
 * push on or changing an alarm builds a 28-character mask from that array and posts it to the
 * AppRegister endpoint. Only an OK reply shows the list, opens the switch icon and stores
 * isPushState. Turning push off is local: it cancels the alias and stores false without a request.
 */
package com.aldetia.personal.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galravio.api.TrackingRequest;
import com.galravio.application.Resource;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_comm.R;
import com.galravio.company.adapter.PushSettingAdapter;
import com.galravio.company.interfas.PushAlarmID;
import com.galravio.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;
import com.galravio.util.MobileInfoUtils;
import com.galravio.util.ToastUtil;
import com.aldetia.api.CloudRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 推送设置
 */
@ContentView(R.layout.activity_push)
public class CloudPushSettingActivity extends BaseActivity {

    @ViewInject(R.id.activity_push_list)
    ListView pushlist;
    @ViewInject(R.id.activity_push_linear)
    LinearLayout linear;
    @ViewInject(R.id.activity_push_register_iv)
    ImageView register;
    /**
     * Mirrors the isPushState preference and decides which way the switch goes; only an OK
     * register reply sets it to true.
     */
    private boolean isPushState = false;
    private String alarmState;
    /**
     * Alarm list parsed in onCreate and handed to the adapter; pushid edits its objects in place
     * and saves the whole array back as text.
     */
    private JSONArray jsonarray;
    private PushSettingAdapter adapter;

    @Event({R.id.activity_push_register_iv, R.id.no_push})
    private void touchRegister(View view) {
        switch (view.getId()) {
            case R.id.activity_push_register_iv:
                // Switching off needs no server round trip and leaves the alarm list as it is,
                // only hiding it.
                if (isPushState) {
                    register.setImageResource(R.mipmap.ic_close);
                    isPushState = false;
                    CloudJpushUtil.getCancelAlias(this);
                    CommonUtil.setPreferences("isPushState", isPushState);
                    pushlist.setVisibility(View.GONE);
                } else {
                    // Switching on does not change isPushState or the icon here; getRegister's OK
                    // callback does that, so a failed request leaves the switch off.
                    String mask = "";
                    // Same layout as getMask but with 28 slots: the entry with id n sets slot n-1,
                    // and slots are joined from last to first, so id 1 ends up as the rightmost
                    // character.
                    String[] mrStateString = new String[28];
                    for (int i = 0; i < jsonarray.length(); i++) {
                        mrStateString[jsonarray.optJSONObject(i).optInt("id") - 1] = jsonarray.optJSONObject(i).optString("state");
                    }
                    for (int i = mrStateString.length - 1; i >= 0; i--) {
                        mask += mrStateString[i];

                    }
                    boolean isLastPersonal = CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
                    if (isLastPersonal) {
                        // Arguments line up with getRegister(name, idKey, idValue, mask). The key
                        // is the vehicle or user field, its value is the cloud id, and the mask
                        // built here is sent as "mask".
                        getRegister(CloudJpushUtil.getAlias(this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID), mask);
                    } else {
                        getRegister(CloudJpushUtil.getAlias(this, "2"), "userId", String.valueOf(Resource.cloudEVUid), mask);
                    }
                }


                break;

            case R.id.no_push:
                // The hint dialog only leads to MobileInfoUtils.jumpStartInterface; it changes no
                // push state here.
                showAlertDialog(CloudPushSettingActivity.this, "推送设置", "请确保开启授权自启动和唤醒功能",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobileInfoUtils.jumpStartInterface(CloudPushSettingActivity.this);

                            }
                        }, null);

                break;
        }
    }

    /**
     * Handed to the adapter. obj is matched to a list entry by alarmType, that entry's state is
     * flipped relative to obj's state, and the whole mask is registered again.
     */
    PushAlarmID pushid = new PushAlarmID() {
        @Override
        public void state(JSONObject obj) {

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobj = jsonarray.optJSONObject(i);
                // Because of the break, only the first entry with the same alarmType changes; with
                // no match the list stays as it is, but the mask is still sent.
                if (obj.optString("alarmType").equals(jsonobj.optString("alarmType"))) {
                    try {
                        // A state of 1 becomes 0; any other value, including a missing one,
                        // becomes 1.
                        if (obj.optString("state").equals("1")) {
                            jsonobj.put("state", "0");
                        } else {
                            jsonobj.put("state", "1");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            String mask = "";
            String[] mrStateString = new String[28];
            for (int i = 0; i < jsonarray.length(); i++) {
                mrStateString[jsonarray.optJSONObject(i).optInt("id") - 1] = jsonarray.optJSONObject(i).optString("state");
            }
            // Slot index 26 (id 27) is always forced to "0" here, whatever the list holds. The
            // switch's register path does not do this.
            mrStateString[26] = "0";
            for (int i = mrStateString.length - 1; i >= 0; i--) {
                mask += mrStateString[i];
            }
            // Unlike the switch path, this runs whether or not push is on, and an OK reply turns
            // push on and shows the list.
            boolean isLastPersonal = CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
            if (isLastPersonal) {
                getRegister(CloudJpushUtil.getAlias(CloudPushSettingActivity.this, "1"), "vehicleId", String.valueOf(Resource.cloudVehID), mask);
            } else {
                getRegister(CloudJpushUtil.getAlias(CloudPushSettingActivity.this, "2"), "userId", String.valueOf(Resource.cloudEVUid), mask);
            }
            // The edited list is saved before the reply arrives, so the stored alarm states change
            // even if the register request fails.
            CommonUtil.setPreferences("pushCloudalarmState", jsonarray.toString());
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Unlike CloudPushRegister.getRegister, this sends no sessionId or loginToken and takes the
     * mask from the caller. On OK it also updates the switch icon, the list's visibility and the
     * isPushState field.
     */
    private void getRegister(String name, String idKey, String idValue, String mask) {
        Map<String, String> map = new HashMap<>();
        map.put("id", name);
        map.put(idKey, idValue);
        String deviceID = CommonUtil.getDeviceID(this);
        Log.i("TAG", "imei:" + deviceID);
        map.put("imei", deviceID);
        map.put("mask", mask);
        map.put("appkey", TrackingApiConfig.PUSH_AppKey);
        map.put("platform", "android");

        CloudRequest.sendRecordRequest(CloudPushSettingActivity.this, "http/Push/AppRegister.json", map, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // A missing ret or a parse exception leaves the switch and the preference
                    // unchanged, with no message.
                    if (null == response || !response.has("ret")) {
                        return;
                    }
                    if (response.optString("ret").equals("OK")) {
                        pushlist.setVisibility(View.VISIBLE);
                        register.setImageResource(R.mipmap.ic_open);
                        isPushState = true;
                        CommonUtil.setPreferences("isPushState", isPushState);
                        // The alias type is chosen again from the last login type, the same choice
                        // the caller made for the id key.
                        boolean isLastPersonal = CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class);
                        if (isLastPersonal) {
                            CloudJpushUtil.setAlias(CloudPushSettingActivity.this, "1");
                        } else {
                            CloudJpushUtil.setAlias(CloudPushSettingActivity.this, "2");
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
                // Request errors show the fixed failure text and leave the switch as it was.
                ToastUtil.showShort("开启推送功能失败");
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(true, "消息中心", "", null);
        // A value never saved reads as false: push starts off.
        isPushState = CommonUtil.getPreference("isPushState", Boolean.class);
        // The icon and the list's visibility follow the stored state, so a saved true shows the
        // list straight away without registering again.
        if (isPushState) {
            register.setImageResource(R.mipmap.ic_open);
            pushlist.setVisibility(View.VISIBLE);
        } else {
            register.setImageResource(R.mipmap.ic_close);
            pushlist.setVisibility(View.GONE);
        }

        // As in getMask: a list never saved reads as "", so the default list is used and saved.
        if (TextUtils.isEmpty(CommonUtil.getPreference("pushCloudalarmState", String.class))) {
            alarmState = IllegalQueryInfo.CLOUDALARM;
            CommonUtil.setPreferences("pushCloudalarmState", alarmState);
        } else {
            alarmState = CommonUtil.getPreference("pushCloudalarmState", String.class);
        }

        try {
            // If the stored text is not a JSON array, the exception is caught and the list gets no
            // adapter, so it shows no rows.
            jsonarray = new JSONArray(alarmState);
            adapter = new PushSettingAdapter(CloudPushSettingActivity.this, jsonarray, pushid);
            pushlist.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shown on every return after the activity was stopped, with no check of the push state.
        Toast.makeText(this, "如果还无法接收到消息,请检查安全软件是否禁用相关权限", Toast.LENGTH_LONG).show();
    }

    /**
     * 显示带“去设置”和“取消”按钮的提示对话框
     */
    public static void showAlertDialog(Context context, String title,
                                       String message, DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
        // The positive and negative buttons get the given listeners; a null listener still closes
        // the dialog when its button is tapped, as AlertDialog does.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)

                .setPositiveButton("去设置", okListener).setNegativeButton("取消", cancelListener)
                .create().show();
    }
}
