/*
 * Exercises the alias and registration helpers directly, without a screen, against the server of
 * LoggedInSession. Alias tests set an alias and wait for the push library's alias to change.
 * Registration tests call a register method, wait, then read what the server recorded under the
 * given alias and what was saved to preferences. Expected values follow from the login: vehicle
 * 42, cloudEVUid 9, IMEI 861234567890123.
 */
package com.aldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.aldetia.personal.setting.CloudJpushUtil;
import com.aldetia.personal.setting.CloudPushRegister;
import com.galravio.LoggedInSession;
import com.galravio.application.TrackingApiConfig;
import com.galravio.util.CommonUtil;
import com.galravio.util.IllegalQueryInfo;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The push alias (CloudJpushUtil) and the push registration (CloudPushRegister). */
public class CloudPushTest extends LoggedInSession {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String key = TrackingApiConfig.PUSH_AppKey;

    @Test
    public void aliasesAreTheIdThenTheImeisFirstThreeDigitsThenTheAppKey() throws Exception {
        // Type "1" uses the vehicle id and type "2" the cloudEVUid, giving 42+861+key and then
        // 9+861+key. setNewAlias takes the id as an argument, giving 77+861+key.
        CloudJpushUtil.setAlias(context, "1");
        idleUntil(() -> ("42861" + key).equals(JPushInterface.alias));
        CloudJpushUtil.setAlias(context, "2");
        idleUntil(() -> ("9861" + key).equals(JPushInterface.alias));
        CloudJpushUtil.setNewAlias(context, "3", "77");
        idleUntil(() -> ("77861" + key).equals(JPushInterface.alias));
        assertEquals("42861" + key, CloudJpushUtil.getAlias(context, "1"));
        assertEquals("77861" + key, CloudJpushUtil.getNewAlias(context, "3", "77"));
        // An unknown type such as "5" yields an empty alias.
        assertEquals("", CloudJpushUtil.getAlias(context, "5"));
    }

    @Test
    public void cancellingClearsTheAliasOnlyWhilePushIsOn() throws Exception {
        JPushInterface.alias = "kept";
        CloudJpushUtil.getCancelAlias(context);
        // A condition that already holds still runs the main thread once for 10 ms, so queued work
        // happens before the check.
        idleUntil(() -> true);
        assertEquals("kept", JPushInterface.alias);
        CommonUtil.setPreferences("isPushState", true);
        CloudJpushUtil.getCancelAlias(context);
        // Once isPushState is true, the same call clears the alias.
        idleUntil(() -> "".equals(JPushInterface.alias));
    }

    @Test
    public void registeringSendsTheSavedListsMaskAndOkTurnsPushOn() throws Exception {
        JSONArray saved = new JSONArray(IllegalQueryInfo.CLOUDALARM);
        saved.getJSONObject(1).put("state", "0");
        CommonUtil.setPreferences("pushCloudalarmState", saved.toString());
        CloudPushRegister.getRegister(context, "alias-1", "vehicleId", "42");
        idleUntil(() -> ("42861" + key).equals(JPushInterface.alias));
        Map<String, String> registration = server.registration("alias-1");
        // Only the second saved entry is off, yet the mask's 25th of 26 characters is the one that
        // is 0, so an entry's place in the list is not its place in the mask.
        assertEquals(ones(24) + "01", registration.get("mask"));
        assertEquals("42", registration.get("vehicleId"));
        assertEquals("861234567890123", registration.get("imei"));
        assertFalse(registration.containsKey("mastersecret"));
        assertTrue(CommonUtil.getPreference("isPushState", Boolean.class));
    }

    @Test
    public void withoutASavedListTheDefaultListIsSentAndSaved() throws Exception {
        CloudPushRegister.getRegister(context, "alias-1", "vehicleId", "42");
        idleUntil(() -> server.registration("alias-1") != null);
        assertEquals(ones(26), server.registration("alias-1").get("mask"));
        // Without a saved list the default one goes out with all 26 types on, and it is then saved
        // under the list's key.
        assertEquals(IllegalQueryInfo.CLOUDALARM, CommonUtil.getPreference("pushCloudalarmState", String.class));
    }

    @Test
    public void aNewRegistrationSendsTheGivenStateAndSavesIt() throws Exception {
        CloudPushRegister.getNewRegister(context, "alias-2", "userId", "77", "0101");
        idleUntil(() -> ("77861" + key).equals(JPushInterface.alias));
        assertEquals("0101", server.registration("alias-2").get("mask"));
        assertFalse(server.registration("alias-2").containsKey("mastersecret"));
        // The given state goes out unchanged as the mask and is kept under lastCompanyPushSet.
        assertEquals("0101", CommonUtil.getPreference("lastCompanyPushSet", String.class));
    }

    @Test
    public void aRefusedRegistrationShowsTheServersMessage() throws Exception {
        // An empty device id makes the server refuse. Its message follows the failure prefix in
        // the toast, push stays off and the alias is left as it was.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("");
        JPushInterface.alias = "kept";
        CloudPushRegister.getRegister(context, "alias-1", "vehicleId", "42");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("注册推送失败: 缺少imei", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.getPreference("isPushState", Boolean.class));
        assertEquals("kept", JPushInterface.alias);
    }
}
