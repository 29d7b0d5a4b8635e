/*
 * Checks that tapping the picture on the charge screen starts a view intent for an https address
 * whose path is the payment code. It runs on the logged-in session and uses the tap helper of
 * LoggedInSession.
 */
package com.aldetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aldetia.personal.setting.CloudChargeActivity;
import com.galravio.LoggedInSession;
import com.galravio.cloud_comm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CloudChargeActivityTest extends LoggedInSession {

    @Test
    public void tappingThePictureOpensThePaymentLink() throws InterruptedException {
        CloudChargeActivity activity = Robolectric.setupActivity(CloudChargeActivity.class);
        tap(activity.findViewById(R.id.setting_charge_view_iv));
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https", started.getData().getScheme());
        assertEquals("/PAYMENT_CODE_PLACEHOLDER", started.getData().getPath());
    }
}
