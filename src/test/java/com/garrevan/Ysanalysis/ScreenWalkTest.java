/*
 * Walks the first screens by touch: consent, home, extraction, transmission, profile, the login
 * sheet, settings and VIP, sending synthetic touches to each view's window. For every screen it
 * draws the window's root into a PNG and checks each visible control recursively. A control must
 * have a nonzero size and lie inside the root unless it sits under a scrolling parent, and the
 * topmost view at its centre must be the control itself, a view inside it or one of its ancestors.
 * A touch that starts an activity only records the Intent, so open() builds that activity. The
 * order of steps matters: the settings row shows the login sheet until TestSupport.loginNewUser
 * has run, and only then starts SettingsActivity.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.ui.home.ExtractionActivity;
import com.garrevan.Ysanalysis.ui.main.MainActivity;
import com.garrevan.Ysanalysis.ui.settings.SettingsActivity;
import com.garrevan.Ysanalysis.ui.splash.SplashActivity;
import com.garrevan.Ysanalysis.ui.vip.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The first screens on a phone of 360 x 740 dp, walked by touch from the start: every control and text on the way
 * has a size, lies on the screen and is not covered. Each screen's views are printed ({@code [walk]}) and drawn to
 * {@code target/walk/<screen>.png}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @Test
    public void theFirstScreensAreWalkedByTouch() throws Exception {
        TestSupport.forgetEarlierApplication();
        TestSupport.backend();
        SplashActivity splash = AppStartTest.launchSplash();
        DialogFragment consent = AppStartTest.consent(splash);
        // The consent dialog has its own window, so that window's decor view is checked, not the
        // splash's.
        check("consent", consent.requireDialog().getWindow().getDecorView());
        tap(consent.requireView().findViewById(R.id.btn_agree));

        MainActivity main = (MainActivity) open(splash, MainActivity.class);
        check("home", main.getWindow().getDecorView());
        tap(main.findViewById(R.id.left_big_card));
        // The extraction activity is only checked; the taps after it still go to main's views and
        // window.
        check("extraction", open(main, ExtractionActivity.class).getWindow().getDecorView());

        tap(main.findViewById(R.id.navigation_transmission));
        check("transmission", main.getWindow().getDecorView());
        tap(main.findViewById(R.id.navigation_profile));
        check("profile", main.getWindow().getDecorView());
        tap(main.findViewById(R.id.rl_profile_settings));
        // Without a login, the settings row opens this bottom sheet instead of an activity.
        DialogFragment login = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("LoginBottomSheetDialog");
        check("login", login.requireDialog().getWindow().getDecorView());
        // The sheet is dismissed before logging in so that the next tap on the same row starts
        // SettingsActivity.
        login.dismiss();
        TestSupport.loginNewUser("13800000901");
        tap(main.findViewById(R.id.rl_profile_settings));
        check("settings", open(main, SettingsActivity.class).getWindow().getDecorView());
        tap(main.findViewById(R.id.rl_profile_vip));
        check("vip", open(main, VipActivity.class).getWindow().getDecorView());
    }

    /** The activity the last touch started, launched as the system would. */
    private static Activity open(Activity from, Class<? extends Activity> expected) {
        // Each call uses up one recorded start, so activities must be opened in the order the
        // touches started them.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, next).setup().get();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /** A finger's touch at the middle of the view, given to its window. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is taken in window coordinates, which is also the frame the root view uses
        // for dispatch.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // The event goes to the root so that ordinary hit testing decides which view receives it;
        // a view that covers the target would take it. ACTION_DOWN must be consumed or ACTION_UP
        // is not delivered to that view.
        assertTrue(root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        // The up event comes 50 ms after the down, which makes it a short tap rather than a long
        // press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.waitFor(() -> true);
    }

    private static void check(String screen, View root) throws IOException {
        TestSupport.waitFor(() -> true);
        File dir = new File("target/walk");
        dir.mkdirs();
        // The root must already be laid out at a nonzero size, because createBitmap rejects a
        // width or height of zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        check(screen, root, root);
    }

    private static void check(String screen, View root, View view) {
        // isShown is false when the view or any ancestor is not visible, and returning here also
        // skips the whole hidden subtree.
        if (!view.isShown()) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Ids whose top byte is 0, such as those from View.generateViewId, have no resource entry
        // and print as blank; an id like 0x7f0a0123 gives 0x7f and is looked up.
        String name = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? ""
                : view.getResources().getResourceEntryName(view.getId());
        System.out.println("[walk] " + screen + " " + view.getClass().getSimpleName() + " " + name + " "
                + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight());
        // Anything clickable, any TextView with text, and any ImageView with a drawable is treated
        // as a control.
        boolean control = view.isClickable() || view instanceof TextView && ((TextView) view).length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        if (control) {
            String what = screen + ": " + view.getClass().getSimpleName() + " " + name;
            assertTrue(what + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(what + " is off the screen",
                    scrolls(view) || at[0] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] >= 0
                            && at[1] + view.getHeight() <= root.getHeight());
            int x = at[0] + view.getWidth() / 2;
            int y = at[1] + view.getHeight() / 2;
            // The cover check only runs when the centre lies inside the root, since hit() can only
            // search there.
            if (x >= 0 && x < root.getWidth() && y >= 0 && y < root.getHeight()) {
                View hit = hit(root, x, y);
                // Example: for a clickable row holding a label, hit gives the label, and
                // isWithin(label, row) passes; an unrelated overlay with a background fails the
                // check.
                assertTrue(what + " is covered by " + hit, hit == null || isWithin(hit, view) || isWithin(view, hit));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) check(screen, root, group.getChildAt(i));
        }
    }

    private static boolean scrolls(View view) {
        // Walks the parents up to the view root; the first ScrollView, NestedScrollView or
        // RecyclerView found answers true.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof RecyclerView) return true;
        }
        return false;
    }

    private static boolean isWithin(View view, View ancestor) {
        // Starts at the view itself, so a view counts as being within itself.
        for (Object p = view; p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) return true;
        }
        return false;
    }

    /** The topmost view under the point: a control, a view with a background, or a leaf. */
    private static View hit(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are scanned from last to first because, in default drawing order, later
            // children draw on top; elevation and Z are not considered.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int[] at = new int[2];
                child.getLocationInWindow(at);
                // Only VISIBLE children whose window rectangle contains the point are searched;
                // the right and bottom edges are exclusive.
                if (child.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + child.getWidth()
                        && y >= at[1] && y < at[1] + child.getHeight()) {
                    View found = hit(child, x, y);
                    if (found != null) return found;
                }
            }
        }
        // A transparent, non-clickable group answers null, so the search continues with the
        // siblings beneath it.
        return view.isClickable() || view.getBackground() != null || !(view instanceof ViewGroup) ? view : null;
    }
}
