/*
 * Drives the settings screen of a freshly logged-in user through changing the password and
 * deleting the account, both confirmed with SMS codes read straight from the backend's account
 * store. A second test covers the membership expiry and logging out. openSettings reaches the
 * screen the way a user would, from the profile tab. Each test then checks both what the app shows
 * and what the backend and the local preferences hold.
 */
package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.AccountScreens.click;
import static com.garrevan.Ysanalysis.AccountScreens.text;
import static com.garrevan.Ysanalysis.AccountScreens.type;
import static com.garrevan.Ysanalysis.TestSupport.backend;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.OffsetDateTime;

import backend.Accounts;

/** Settings, opened from the profile tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Builds the settings activity from the very intent the profile tab started, so any extras
     * that intent carries reach the screen.
     */
    private static SettingsActivity openSettings() {
        FragmentActivity profile = AccountScreens.showProfile();
        // 权益刷新完成后再进入设置
        waitFor(() -> UserPreferences.getInstance().getAccount() != null);
        click(profile.findViewById(R.id.rl_profile_settings));
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // The condition is already true, so this only runs the main looper once more to let work
        // posted during setup finish.
        waitFor(() -> true);
        return settings;
    }

    /**
     * Presses the positive button of the newest platform AlertDialog.
     */
    private static void confirmDialog() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void changesPasswordThenDeletesTheAccount() {
        String phone = "13910000005";
        TestSupport.loginNewUser(phone);
        SettingsActivity settings = openSettings();
        assertEquals(phone, text(settings.findViewById(R.id.tv_settings_phone)));
        // A new user has no membership, so the expiry row shows 未开通.
        assertEquals("未开通", text(settings.findViewById(R.id.tv_settings_vip_expire)));

        click(settings.findViewById(R.id.rl_settings_change_password));
        click(settings.findViewById(R.id.tv_change_password_send_code));
        // The code is issued in the background. Once the backend holds it for the change-password
        // purpose, the same value is typed in.
        waitFor(() -> backend().accounts.smsCode(phone, Accounts.CHANGE) != null);
        type(settings.findViewById(R.id.et_change_password_code), backend().accounts.smsCode(phone, Accounts.CHANGE));
        type(settings.findViewById(R.id.et_change_password_new_password), "changed-1");
        click(settings.findViewById(R.id.btn_change_password_confirm));
        waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Checks the password stored on the backend, not just the toast.
        assertEquals("changed-1", backend().accounts.byPhone(phone).password);

        click(settings.findViewById(R.id.rl_settings_logout_account));
        // Deletion needs a confirmation first, which opens the delete-account page showing the
        // phone number.
        confirmDialog();
        assertEquals(phone, text(settings.findViewById(R.id.tv_delete_account_phone)));
        click(settings.findViewById(R.id.tv_delete_account_send_code));
        waitFor(() -> backend().accounts.smsCode(phone, Accounts.DELETE) != null);
        type(settings.findViewById(R.id.et_delete_account_code), backend().accounts.smsCode(phone, Accounts.DELETE));
        click(settings.findViewById(R.id.btn_delete_account_confirm));
        // Deletion finishes the activity, clears the local login and removes the backend record.
        waitFor(settings::isFinishing);
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertFalse(UserPreferences.getInstance().isLogin());
        assertNull(backend().accounts.byPhone(phone));
    }

    @Test
    public void showsTheMembershipExpiryAndLogsOut() {
        Accounts.UserRecord user = TestSupport.loginNewUser("13910000006");
        // Set after login and before the screen loads; only the date part is expected on screen.
        user.vipExpire = OffsetDateTime.parse("2030-06-15T12:00:00Z");
        SettingsActivity settings = openSettings();
        assertEquals("2030-06-15", text(settings.findViewById(R.id.tv_settings_vip_expire)));

        click(settings.findViewById(R.id.btn_settings_logout));
        confirmDialog();
        // This is checked without waiting, so logout must finish the activity as soon as the
        // dialog is confirmed.
        assertTrue(settings.isFinishing());
        assertFalse(UserPreferences.getInstance().isLogin());
    }
}
