/*
 * Checks the push settings screen end to end against the server. The switch registers and sets the
 * alias, the per-alarm rows change the registration's mask and the saved list, and the help dialog
 * leads to the app's system settings page. The alias is the one the login session yields for
 * vehicle 42 on an IMEI beginning 861, plus the app key, so the tests can look up what the server
 * recorded for this device.
 */
package com.aldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.aldetia.personal.setting.CloudPushSettingActivity;
import com.galravio.LoggedInSession;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_comm.R;
import com.galravio.util.CommonUtil;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CloudPushSettingActivityTest extends LoggedInSession {
    private final String alias = "42861" + TrackingApiConfig.PUSH_AppKey;

    @Test
    public void switchingOnThenTurningOneAlarmTypeOffThenSwitchingOff() throws Exception {
        CloudPushSettingActivity activity = Robolectric.setupActivity(CloudPushSettingActivity.class);
        ListView list = activity.findViewById(R.id.activity_push_list);
        View pushSwitch = activity.findViewById(R.id.activity_push_register_iv);
        // The alarm list is hidden while push is off, which it is after a fresh login.
        assertEquals(View.GONE, list.getVisibility());

        tap(pushSwitch);
        idleUntil(() -> list.getVisibility() == View.VISIBLE && alias.equals(JPushInterface.alias));
        assertEquals(ones(28), server.registration(alias).get("mask"));
        // The registration request must not carry the master secret.
        assertFalse(server.registration(alias).containsKey("mastersecret"));
        assertTrue(CommonUtil.getPreference("isPushState", Boolean.class));

        // 紧急报警 (id 1) off; the mask's slot of id 27 is always sent off
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_push_setting_state).performClick();
        // The expected mask shows slots indexed by alarm id. Index 0 stays 1, index 1 (id 1) turns
        // 0, indexes 2 to 26 stay 1 and index 27 is 0, 28 characters in all.
        idleUntil(() -> ("10" + ones(25) + "0").equals(server.registration(alias).get("mask")));
        JSONArray saved = new JSONArray(CommonUtil.getPreference("pushCloudalarmState", String.class));
        assertEquals("0", saved.getJSONObject(0).getString("state"));
        assertEquals("1", saved.getJSONObject(1).getString("state"));

        tap(pushSwitch);
        // Turning push off hides the list and clears the preference at once, while the alias is
        // cleared only later, hence the wait.
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(CommonUtil.getPreference("isPushState", Boolean.class));
        idleUntil(() -> "".equals(JPushInterface.alias));
    }

    @Test
    public void theHelpDialogOpensTheSystemSettingsAndComingBackReminds() throws Exception {
        ActivityController<CloudPushSettingActivity> controller =
                Robolectric.buildActivity(CloudPushSettingActivity.class).setup();
        tap(controller.get().findViewById(R.id.no_push));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        // Stopping, restarting and resuming mimics coming back from the settings page, which is
        // when the reminder toast appears.
        controller.pause().stop().restart().start().resume();
        assertEquals("如果还无法接收到消息,请检查安全软件是否禁用相关权限", ShadowToast.getTextOfLatestToast());
    }
}
