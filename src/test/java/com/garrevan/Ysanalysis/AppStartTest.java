/*
 * Drives the app's start under Robolectric against the in-process BackendServer. Each test
 * launches SplashActivity, waits for its model to stop loading, and then checks what comes next:
 * the privacy consent dialog, the forced update dialog, an account refresh or logout, or
 * MainActivity with its three tabs. The server's appConfig is deep-copied before every test and
 * put back after it, so a test that edits it does not affect later tests. AppPreferences and
 * UserPreferences persist across launches inside one test, which lets a second launchSplash see
 * what the first one stored. launchSplash and consent are package-visible because ScreenWalkTest
 * reuses them.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.model.response.User;
import com.garrevan.Ysanalysis.ui.home.HomeFragment;
import com.garrevan.Ysanalysis.ui.main.MainActivity;
import com.garrevan.Ysanalysis.ui.profile.ProfileFragment;
import com.garrevan.Ysanalysis.ui.splash.SplashActivity;
import com.garrevan.Ysanalysis.ui.splash.SplashViewModel;
import com.garrevan.Ysanalysis.ui.synchronization.TransmissionFragment;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/**
 * The start: SplashActivity (the launcher) with the backend stand-in running, up to the three main tabs.
 * Also the README's start command: {@code mvn -B test -Dtest=AppStartTest} prints what the first screens hold.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static Context app() {
        return ApplicationProvider.getApplicationContext();
    }
    private JsonObject savedConfig;

    @Before
    public void saveServerConfig() throws ReflectiveOperationException {
        TestSupport.forgetEarlierApplication();
        // A deep copy is needed because tests change the live object in place (the versionControls
        // entry), and that would also change a plain reference.
        savedConfig = TestSupport.backend().appConfig.deepCopy();
    }

    @After
    public void restoreServerConfig() {
        TestSupport.backend().appConfig = savedConfig;
    }

    /** Launches the splash, waits for the config answer and the splash delay. */
    static SplashActivity launchSplash() {
        // setup() takes the activity through create, start and resume before the model is looked
        // up.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashViewModel model = new ViewModelProvider(splash).get(SplashViewModel.class);
        // Boolean.FALSE.equals is false for null, so a loading value that was never set does not
        // end the wait; only an explicit FALSE does.
        TestSupport.waitFor(() -> Boolean.FALSE.equals(model.getLoadingLiveData().getValue()));
        // Moves the paused main looper's clock ahead by 2000 ms and runs the tasks that become
        // due, including delayed posts from the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return splash;
    }

    static DialogFragment consent(SplashActivity splash) {
        // Gives null when no fragment has that tag, which is how the tests assert that no consent
        // dialog is shown.
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PrivacyGuideDialog");
    }

    private static void clickLink(TextView text, String link) {
        Spanned spanned = (Spanned) text.getText();
        // The span is looked up at the link text's first character, so the text must contain the
        // link and a ClickableSpan must cover that character; the first span found is the one
        // clicked.
        int at = spanned.toString().indexOf(link);
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
    }

    private static MainActivity launchMain(Intent intent) {
        // Robolectric only records the Intent a started activity gets, so MainActivity is built
        // here from the Intent the splash recorded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        return main;
    }

    private static Fragment shownTab(MainActivity main) {
        TestSupport.waitFor(() -> true);
        // Whatever fragment is in the container after the wait is the tab currently shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    @Test
    public void firstLaunchAsksConsentThenOpensHome() {
        SplashActivity splash = launchSplash();
        // The config answer is stored locally by the time the splash stops loading; 7 is the
        // number of rules in the server's appConfig.
        assertEquals(7, AppPreferences.getAppConfig(app()).getRules().size());
        DialogFragment consent = consent(splash);
        assertNotNull("privacy consent shows on first launch", consent);
        TextView content = consent.requireView().findViewById(R.id.tv_privacy_content);
        System.out.println("[start] splash → privacy consent: " + content.getText());

        clickLink(content, "《隐私政策》");
        // Each getNextStartedActivity call removes the Intent it returns, so the following call
        // sees the agreement page and not the privacy page again.
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/pages/privacy", privacy.getStringExtra("extra_url"));
        clickLink(content, "《用户协议》");
        assertEquals("http://127.0.0.1:18080/pages/agreement",
                shadowOf(splash).getNextStartedActivity().getStringExtra("extra_url"));

        // Agreeing must start MainActivity, finish the splash and clear the first-launch flag,
        // which the next three assertions check.
        consent.requireView().findViewById(R.id.btn_agree).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(AppPreferences.isFirstLaunch(app()));
        MainActivity main = launchMain(next);
        assertTrue(shownTab(main) instanceof HomeFragment);
        System.out.println("[start] main → home tab: " + ((androidx.recyclerview.widget.RecyclerView)
                main.findViewById(R.id.rvTools)).getAdapter().getItemCount() + " tools, banners from the config");

        // The first-launch flag cleared above persists, so this second splash skips the dialog and
        // goes straight to MainActivity.
        SplashActivity second = launchSplash();
        assertNull("no consent on the second launch", consent(second));
        assertEquals(MainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingClosesTheApp() {
        SplashActivity splash = launchSplash();
        // Disagreeing finishes the splash without starting anything and leaves first launch set,
        // so consent appears again on the next start.
        consent(splash).requireView().findViewById(R.id.btn_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(AppPreferences.isFirstLaunch(app()));
    }

    @Test
    public void newerRequiredVersionForcesTheUpdate() {
        JsonObject versions = new JsonObject();
        versions.addProperty("status", "1");
        versions.addProperty("version", "1.0.1");
        // With this entry in the config, the splash stops at an update dialog that cannot be
        // cancelled instead of showing the consent dialog.
        TestSupport.backend().appConfig.add("versionControls", versions);

        SplashActivity splash = launchSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertNull("the app stops at the update dialog", consent(splash));
        // The positive button opens the store page for the app's package, but the dialog stays
        // open so the app cannot be used without updating.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals("market://details?id=com.garrevan.Ysanalysis",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue("back from the store, the update dialog is still there", dialog.isShowing());

        // The edited config is only restored in @After, so a new splash shows the dialog again;
        // its negative button finishes the activity.
        SplashActivity again = launchSplash();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(again.isFinishing());
    }

    @Test
    public void loggedInStartRefreshesTheAccountAndARefusalLogsOut() {
        // Clearing first launch skips the consent dialog, so the splash goes straight to the
        // account refresh.
        AppPreferences.setFirstLaunch(app(), false);
        TestSupport.loginNewUser("13800000101");
        launchSplash();
        TestSupport.waitFor(() -> UserPreferences.getInstance().getAccount() != null);
        assertEquals("0", UserPreferences.getInstance().getAccount().getStatus());

        User stale = new User();
        stale.setId(1L);
        // The server knows no such token, so Request.user() answers code 401 with the
        // login-expired message; the app is expected to log out and show that message as a toast.
        UserPreferences.getInstance().saveLoginData("expired-token", stale);
        launchSplash();
        TestSupport.waitFor(() -> !UserPreferences.getInstance().isLogin());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录已失效"));
    }

    @Test
    public void tabsSwitchAndTheAppStartsWithTheServerDown() {
        // This first launch runs while the server is up, so the config is stored locally before
        // the server is stopped.
        launchSplash();
        AppPreferences.setFirstLaunch(app(), false);
        // Stopping closes the port and drops the instance, so every request during the start below
        // fails.
        BackendServer.stop();
        try {
            SplashActivity splash = launchSplash();
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Even without any server answer, the splash still moves on to MainActivity.
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            MainActivity main = launchMain(next);
            BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
            nav.setSelectedItemId(R.id.navigation_transmission);
            assertTrue(shownTab(main) instanceof TransmissionFragment);
            nav.setSelectedItemId(R.id.navigation_profile);
            assertTrue(shownTab(main) instanceof ProfileFragment);
            nav.setSelectedItemId(R.id.navigation_home);
            assertTrue(shownTab(main) instanceof HomeFragment);
        } finally {
            // Called in finally so it also runs when an assertion above fails; stop() left no
            // server instance behind.
            TestSupport.backend();
        }
    }
}
