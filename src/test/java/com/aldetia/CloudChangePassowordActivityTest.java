/*
 * Robolectric tests of the cloud password-change screen against the server kept by
 * LoggedInSession. There, account "42" starts with password "123456". Each test fills the three
 * password fields and taps submit. Tests that reach the server then idle until a condition marks
 * the answer's arrival: the screen finishing on success, or the submit button re-enabling on
 * failure. The tests check the toast, the stored password and the next started activity.
 * Validation failures must leave the button enabled, start nothing and keep the server's password.
 */
package com.aldetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.aldetia.personal.setting.CloudChangePassowordActivity;
import com.galravio.LoggedInSession;
import com.galravio.cloud_comm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CloudChangePassowordActivityTest extends LoggedInSession {

    /**
     * Builds a fresh screen for each call, so validation cases share no field state; it returns
     * right after the tap, with any request still pending.
     */
    private CloudChangePassowordActivity submit(String old, String newPwd, String repeat) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudChangePassowordActivity.class)
                .putExtra("title", "修改密码");
        CloudChangePassowordActivity activity = Robolectric.buildActivity(CloudChangePassowordActivity.class, intent)
                .setup().get();
        ((EditText) activity.findViewById(R.id.change_password_old_password_et_cloud)).setText(old);
        ((EditText) activity.findViewById(R.id.change_password_new_password_et_cloud)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.change_password_repeat_new_password_et_cloud)).setText(repeat);
        // The fields are set before the tap because the screen reads them at submit time.
        tap(activity.findViewById(R.id.change_password_sumbit_btn_cloud));
        return activity;
    }

    @Test
    public void theRightOldPasswordChangesItAndOpensTheLoginScreen() throws Exception {
        // The main cloud screen is opened first so the test can check that a successful change
        // closes it.
        CloudMainActivity main = Robolectric.setupActivity(CloudMainActivity.class);
        CloudChangePassowordActivity activity = submit("123456", "abc999", "abc999");
        // The answer arrives asynchronously, so the looper is run until the screen finishes before
        // anything is checked.
        idleUntil(activity::isFinishing);
        assertEquals("abc999", server.password("42"));
        assertTrue(main.isFinishing());
        assertEquals(CloudLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
        CloudChangePassowordActivity activity = submit("000000", "abc999", "abc999");
        Button button = activity.findViewById(R.id.change_password_sumbit_btn_cloud);
        // A refusal keeps the screen open, so the re-enabled button marks that the answer has been
        // handled.
        idleUntil(button::isEnabled);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("123456", server.password("42"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() throws InterruptedException {
        // The rules are checked in order, and a missing new password wins even when the repeat
        // field is filled.
        submit("", "", "");
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        submit("123456", "", "x");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        submit("123456", "abc999", "");
        assertEquals("请确认输入新密码", ShadowToast.getTextOfLatestToast());
        CloudChangePassowordActivity activity = submit("123456", "abc999", "abc998");
        assertEquals("新密码与确认密码不相同", ShadowToast.getTextOfLatestToast());
        // An enabled button, no started screen and the unchanged "123456" together show that
        // nothing reached the server.
        assertTrue(activity.findViewById(R.id.change_password_sumbit_btn_cloud).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("123456", server.password("42"));
    }
}
