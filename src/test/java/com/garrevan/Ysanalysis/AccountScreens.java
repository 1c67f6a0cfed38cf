package com.garrevan.Ysanalysis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.garrevan.Ysanalysis.ui.profile.ProfileFragment;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Account screens in tests: the profile tab in a host activity, the login sheet, WeChat's answers. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** The profile tab in a plain host activity (MainActivity is not in the build yet). */
    static FragmentActivity showProfile() {
        // Makes sure the backend is running before the fragment sends its first requests.
        TestSupport.backend();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ProfileFragment(), "profile").commitNow();
        // The condition is already true, so this call only lets pending main-looper and network
        // work run.
        TestSupport.waitFor(() -> true);
        return host;
    }

    /** A view of the shown dialog fragment with this tag (the login sheet, the payment sheet). */
    @SuppressWarnings("unchecked")
    static <T extends View> T sheetView(FragmentActivity host, String tag, int id) {
        DialogFragment sheet = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null while no sheet with this tag is attached or its view is not created yet, so
        // callers can poll for it.
        return sheet == null || sheet.getView() == null ? null : (T) sheet.getView().findViewById(id);
    }

    static <T extends View> T loginView(FragmentActivity host, int id) {
        return sheetView(host, "LoginBottomSheetDialog", id);
    }

    static void type(View editText, String text) {
        ((TextView) editText).setText(text);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Message of the latest framework AlertDialog (DialogHelper's dialogs), or null when none shows. */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so the message of an earlier, closed dialog is not
        // reported.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Delivers WeChat's response to the app's entry activity as the WeChat app sends it (SDK intent). */
    static void deliverFromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response is written the way the SDK serialises it, so the entry activity parses it
        // as a real delivery.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // Under Robolectric the start is only recorded. The recorded intent is taken here and
        // started by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // handleIntent looks for this token extra before it reads the response.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(entry, intent).setup();
        TestSupport.waitFor(() -> true);
    }
}
