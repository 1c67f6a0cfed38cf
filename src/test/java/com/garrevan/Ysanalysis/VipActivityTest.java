/*
 * Drives the VIP membership screen under Robolectric against the backend that TestSupport
 * provides. openVip builds the screen and waits until the server's plans are bound, and pay goes
 * through the purchase button and the payment bottom sheet. The first test checks the plan prices
 * and that buying while logged out opens the login sheet first. It also checks that an order stays
 * unpaid until the backend pays it, after which the profile shows membership. The second test
 * checks that WeChat payment is refused while no WeChat package is installed, then follows the
 * payment request out to WeChat and its cancel answer back through WXPayEntryActivity. Outcomes
 * are read from the message of the latest dialog.
 */
package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.AccountScreens.click;
import static com.garrevan.Ysanalysis.AccountScreens.sheetView;
import static com.garrevan.Ysanalysis.AccountScreens.text;
import static com.garrevan.Ysanalysis.TestSupport.backend;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.garrevan.Ysanalysis.ui.vip.VipActivity;
import com.garrevan.Ysanalysis.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.VipRoutes;

/** The VIP screen: plans from the server, paying through the billing stand-ins, membership after payment. */
@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    /** WeChat's signing certificate (the SDK only talks to an app signed with it) */
    private static final String WECHAT_CERT =
            "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    /** Message of the latest AppCompat dialog VipActivity shows, or null */
    private static String vipDialogMessage() {
        // A dismissed latest dialog counts as no message, so a wait keyed on a message cannot
        // match a dialog left over from an earlier step.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs without an android.R.id.message view also give null here, so callers only ever
        // compare against a shown message text.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static VipActivity openVip() {
        // backend() is called before the screen is built; the wait below on the yearly plan title
        // ("annual membership") is how the test knows the plans have arrived and been bound.
        backend();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitFor(() -> "年卡会员".equals(text(vip.findViewById(R.id.tv_vip_year_title))));
        return vip;
    }

    /** Taps "open membership", picks the payment method and confirms. */
    private static void pay(VipActivity vip, int method) {
        // method is the id of a row in the sheet tagged "payment", such as R.id.ll_wechat; the
        // confirm button sits in the same sheet.
        click(vip.findViewById(R.id.btn_vip_purchase));
        click(sheetView(vip, "payment", method));
        click(sheetView(vip, "payment", R.id.btn_confirm_payment));
    }

    @Test
    public void alipayOrderStaysUnpaidUntilTheStandInPaysIt() {
        VipActivity vip = openVip();
        // Prices come from the server's plans: ¥98 for the year and ¥198 for the permanent plan;
        // the monthly ¥18 is checked later on the payment sheet.
        assertEquals("¥98", text(vip.findViewById(R.id.tv_vip_year_price)));
        assertEquals("永久会员", text(vip.findViewById(R.id.tv_vip_permanent_title)));
        assertEquals("¥198", text(vip.findViewById(R.id.tv_vip_permanent_price)));

        // 未登录：先弹出登录
        click(vip.findViewById(R.id.btn_vip_purchase));
        // While logged out, the purchase button opens the login sheet instead of paying; the sheet
        // is dismissed and a user is logged in directly through TestSupport.
        DialogFragment login = (DialogFragment) vip.getSupportFragmentManager().findFragmentByTag("LoginBottomSheetDialog");
        login.dismiss();
        Accounts.UserRecord user = TestSupport.loginNewUser("13910000011");

        // Selects the monthly plan, so the payment sheet must show its ¥18 amount.
        click(vip.findViewById(R.id.ll_vip_month));
        click(vip.findViewById(R.id.btn_vip_purchase));
        assertEquals("¥18", text(sheetView(vip, "payment", R.id.tv_amount_value)));
        // Confirms with whichever method the sheet already has selected; the expected outcome is
        // the "payment cancelled" dialog.
        click(sheetView(vip, "payment", R.id.btn_confirm_payment));
        waitFor(() -> "支付已取消".equals(vipDialogMessage()));
        // The backend still recorded an order for this user with plan id 2, the monthly plan
        // picked above, and neither the order nor the user counts as paid or member.
        VipRoutes.Order order = backend().vip.lastOrder(user.id);
        assertEquals(2, order.plan.get("id").getAsInt());
        assertFalse(order.paid);
        assertFalse(user.isMember());

        // Paying the order on the backend side is enough: a freshly shown profile then reads
        // "member user".
        backend().vip.pay(order.orderNo);
        FragmentActivity profile = AccountScreens.showProfile();
        waitFor(() -> "会员用户".equals(text(profile.findViewById(R.id.tv_profile_vip_title))));
    }

    @Test
    public void weChatPayNeedsWeChatAndReportsItsAnswer() {
        Accounts.UserRecord user = TestSupport.loginNewUser("13910000012");
        VipActivity vip = openVip();
        // With no WeChat package installed, the screen shows the "WeChat not installed" dialog,
        // yet an order with payType "1" has already been created.
        pay(vip, R.id.ll_wechat);
        waitFor(() -> "未安装微信，请先安装微信".equals(vipDialogMessage()));
        assertEquals("1", backend().vip.lastOrder(user.id).payType);

        // 安装了微信：调起支付，微信的支付结果经 WXPayEntryActivity 回到页面
        PackageInfo weChat = new PackageInfo();
        // An installed-package record with WeChat's package name, its signing certificate and a
        // pay entry class name in its metadata, so that the SDK will start WeChat for the payment.
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature(WECHAT_CERT)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(vip.getPackageManager()).installPackage(weChat);
        // Dismissing the old dialog keeps vipDialogMessage from reporting it while the second
        // payment is under way.
        ShadowDialog.getLatestDialog().dismiss();
        pay(vip, R.id.ll_wechat);
        // A one-slot array lets the polling lambda store the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] toWeChat = new Intent[1];
        waitFor(() -> (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", toWeChat[0].getComponent().getPackageName());
        // The intent to WeChat must carry a prepay id made of "wx" followed by the order number of
        // the order just created.
        String prepayId = "wx" + backend().vip.lastOrder(user.id).orderNo;
        assertEquals(prepayId, toWeChat[0].getStringExtra("_wxapi_payreq_prepayid"));

        // WeChat's answer is simulated as a user-cancel PayResp with the same prepay id, delivered
        // through WXPayEntryActivity; the VIP screen must then show "payment cancelled".
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = prepayId;
        AccountScreens.deliverFromWeChat(WXPayEntryActivity.class, resp);
        waitFor(() -> "支付已取消".equals(vipDialogMessage()));
    }
}
