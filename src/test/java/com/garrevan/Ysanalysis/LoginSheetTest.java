/*
 * Drives the login bottom sheet opened from the profile tab against the test backend's account
 * records. It covers SMS login with a malformed number and a wrong code, password login after a
 * reset by SMS, and WeChat login that first requires binding a phone and later logs in directly.
 * SMS codes are read from the backend instead of being typed by a user. Success is judged by the
 * profile header showing the phone number, the sheet closing and the stored login state.
 */
package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.AccountScreens.click;
import static com.garrevan.Ysanalysis.AccountScreens.dialogMessage;
import static com.garrevan.Ysanalysis.AccountScreens.loginView;
import static com.garrevan.Ysanalysis.AccountScreens.text;
import static com.garrevan.Ysanalysis.AccountScreens.type;
import static com.garrevan.Ysanalysis.TestSupport.backend;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.BackendServer;

/** The login sheet opened from the profile tab: SMS, password and forgotten password, WeChat with phone binding. */
@RunWith(RobolectricTestRunner.class)
public class LoginSheetTest {

    /**
     * Clicking the user header on the profile tab opens the sheet; the host is returned because
     * the sheet's views are looked up through it.
     */
    private static FragmentActivity openLoginSheet() {
        FragmentActivity host = AccountScreens.showProfile();
        click(host.findViewById(R.id.layout_user_info_header));
        return host;
    }

    private static String header(FragmentActivity host) {
        return text(host.findViewById(R.id.tv_user_info_main_text));
    }

    /**
     * Ticks only the agreement boxes still unchecked, because clicking an already checked box
     * would untick it, then presses the button.
     */
    private static void agreeAndClick(FragmentActivity host, int privacy, int user, int button) {
        for (int box : new int[] {privacy, user}) {
            CheckBox checkBox = loginView(host, box);
            if (!checkBox.isChecked()) click(checkBox);
        }
        click(loginView(host, button));
    }

    @Test
    public void smsLoginCreatesTheUserAndSendsItsToken() {
        String phone = "13910000001";
        FragmentActivity host = openLoginSheet();
        assertEquals("登录/注册", header(host));

        // 格式错误的手机号：提示且不发请求
        BackendServer.Request before = backend().lastRequest();
        type(loginView(host, R.id.et_sms_phone), "1391000");
        click(loginView(host, R.id.btn_sms_get_code));
        assertEquals("请输入正确的手机号", dialogMessage());
        assertSame(before, backend().lastRequest());

        type(loginView(host, R.id.et_sms_phone), phone);
        click(loginView(host, R.id.btn_sms_get_code));
        // The code exists only after the backend has handled the request, so the test waits for it
        // before checking the countdown.
        waitFor(() -> backend().accounts.smsCode(phone, Accounts.LOGIN) != null);
        TextView getCode = loginView(host, R.id.btn_sms_get_code);
        // After a send, the button shows a countdown ending in the resend text and stays disabled.
        waitFor(() -> text(getCode).endsWith("秒后重发"));
        assertFalse(getCode.isEnabled());
        String code = backend().accounts.smsCode(phone, Accounts.LOGIN);

        // Changes only the first digit, from 1 to 2 or from anything else to 1, so the typed code
        // always has the right length but never matches.
        type(loginView(host, R.id.et_sms_code), code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        agreeAndClick(host, R.id.cb_sms_privacy, R.id.cb_sms_user, R.id.btn_sms_login);
        waitFor(() -> "验证码错误".equals(dialogMessage()));
        assertFalse(UserPreferences.getInstance().isLogin());

        // The agreement boxes are still ticked from the failed attempt, so only the login button
        // is clicked.
        type(loginView(host, R.id.et_sms_code), code);
        click(loginView(host, R.id.btn_sms_login));
        waitFor(() -> phone.equals(header(host)));
        // A successful login dismisses the sheet, so its tag no longer finds a fragment.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("LoginBottomSheetDialog"));
        // 登录后的请求（刷新权益）带上了新账号的 token
        waitFor(() -> "剩余下载次数：3".equals(text(host.findViewById(R.id.tv_profile_vip_count))));
        // The request that refreshes the rights after login must carry the token the backend
        // issued for this phone.
        assertEquals(backend().accounts.byPhone(phone).token, backend().lastRequest().header("Access-Token"));
    }

    @Test
    public void forgottenPasswordThenPasswordLogin() {
        String phone = "13910000002";
        // Seeds an account with a known password, so the wrong-password attempt and the reset both
        // have a stored value to check against.
        backend().accounts.createUser(phone, "old-secret");
        FragmentActivity host = openLoginSheet();
        click(loginView(host, R.id.tv_sms_switch_password));

        // 旧密码错误：服务器的提示
        type(loginView(host, R.id.et_password_account), phone);
        type(loginView(host, R.id.et_password_password), "wrong-secret");
        agreeAndClick(host, R.id.cb_password_privacy, R.id.cb_password_user, R.id.btn_password_login);
        waitFor(() -> "账号或密码错误".equals(dialogMessage()));

        click(loginView(host, R.id.tv_password_switch_forget));
        assertEquals("找回密码", text(loginView(host, R.id.tv_dialog_title)));
        type(loginView(host, R.id.et_forget_phone), phone);
        click(loginView(host, R.id.btn_forget_get_code));
        waitFor(() -> backend().accounts.smsCode(phone, Accounts.RESET) != null);
        type(loginView(host, R.id.et_forget_code), backend().accounts.smsCode(phone, Accounts.RESET));
        type(loginView(host, R.id.et_forget_new_password), "new-secret");
        click(loginView(host, R.id.btn_forget_reset));
        // A finished reset returns the sheet to the password page and shows a toast, and the
        // backend now holds the new password.
        waitFor(() -> "密码登录".equals(text(loginView(host, R.id.tv_dialog_title))));
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("new-secret", backend().accounts.byPhone(phone).password);

        type(loginView(host, R.id.et_password_account), phone);
        type(loginView(host, R.id.et_password_password), "new-secret");
        agreeAndClick(host, R.id.cb_password_privacy, R.id.cb_password_user, R.id.btn_password_login);
        waitFor(() -> phone.equals(header(host)));
        assertTrue(UserPreferences.getInstance().isLogin());
    }

    @Test
    public void weChatLoginBindsAPhoneThenLogsInDirectly() {
        String phone = "13910000003";
        FragmentActivity host = openLoginSheet();
        SendAuth.Resp resp = new SendAuth.Resp();
        // No account is bound to this auth code yet, so delivering it switches the sheet to the
        // bind-phone page without logging in.
        resp.code = "wx-auth-13910000003";
        AccountScreens.deliverFromWeChat(WXEntryActivity.class, resp);
        waitFor(() -> "绑定手机号".equals(text(loginView(host, R.id.tv_dialog_title))));
        assertFalse(UserPreferences.getInstance().isLogin());

        type(loginView(host, R.id.et_bind_phone), phone);
        click(loginView(host, R.id.btn_bind_get_code));
        waitFor(() -> backend().accounts.smsCode(phone, Accounts.BIND) != null);
        type(loginView(host, R.id.et_bind_code), backend().accounts.smsCode(phone, Accounts.BIND));
        click(loginView(host, R.id.btn_bind));
        waitFor(() -> phone.equals(header(host)));
        // Binding stores a WeChat unionid on the backend user, and the app's saved user info must
        // carry the same value.
        String unionid = backend().accounts.byPhone(phone).unionid;
        assertEquals(unionid, UserPreferences.getInstance().getUserInfo().getUnionid());

        // 已绑定的微信再次登录：直接登录
        UserPreferences.getInstance().clearUserData();
        click(host.findViewById(R.id.layout_user_info_header));
        AccountScreens.deliverFromWeChat(WXEntryActivity.class, resp);
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("LoginBottomSheetDialog") == null);
        assertEquals(phone, UserPreferences.getInstance().getUserInfo().getMobilePhone());
    }
}
