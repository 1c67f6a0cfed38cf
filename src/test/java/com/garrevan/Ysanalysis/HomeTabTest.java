/*
 * Launches the main screen against an app config saved to preferences beforehand and checks that
 * the home tab builds its tool grid, banner carousel and pop-up from that config. The setup resets
 * the earlier application and the fragment's static once-per-launch flag, so each test starts as a
 * first launch. Banners are clicked one at a time, and the screen each one starts is read back
 * from Robolectric's record. The pop-up must not be added again after the user switches tabs and
 * comes back.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.ui.activity.ActivityCenterActivity;
import com.garrevan.Ysanalysis.ui.home.HomeFragment;
import com.garrevan.Ysanalysis.ui.main.MainActivity;
import com.garrevan.Ysanalysis.ui.vip.VipActivity;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void freshLaunch() throws ReflectiveOperationException {
        TestSupport.forgetEarlierApplication();
        // The flag is a static field, so without this reflective reset a value set by an earlier
        // test could suppress the pop-up.
        Field shown = HomeFragment.class.getDeclaredField("sHomeAdShownThisLaunch");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    /** Clicks banner i of the carousel and answers the screen it started. */
    private static Intent clickBanner(MainActivity main, ViewPager2 pager, int i) {
        // Jumps without animation, then waits until the pager's inner RecyclerView has bound a
        // holder for this position, because before that the lookup returns null.
        pager.setCurrentItem(i, false);
        TestSupport.waitFor(() -> ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(i) != null);
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(i).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields only the
        // screen started by this click.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void toolsBannersAndThePopUpComeFromTheCachedConfig() {
        // Works on a copy, so adding the enabled pop-up leaves the backend's shared config
        // unchanged.
        JsonObject config = TestSupport.backend().appConfig.deepCopy();
        JsonObject popup = new JsonObject();
        popup.addProperty("status", "1");
        popup.addProperty("pictureAddress", "http://127.0.0.1:18080/images/popup.png");
        config.add("homePagePopupWindow", popup);
        // The config is saved before the activity is built, so the home tab finds the pop-up entry
        // when it first reads the stored config.
        AppPreferences.saveAppConfig(ApplicationProvider.getApplicationContext(), new Gson().fromJson(config, AppConfig.class));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        RecyclerView tools = main.findViewById(R.id.rvTools);
        assertEquals(11, tools.getAdapter().getItemCount());
        assertEquals("视频转码", ((TextView) tools.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_home_tool_title)).getText().toString());
        ViewGroup content = main.findViewById(android.R.id.content);
        // Two children under the content root mean the pop-up view sits on top of the tab's own
        // layout.
        assertEquals("the pop-up overlays the home tab", 2, content.getChildCount());

        ViewPager2 pager = main.findViewById(R.id.viewPager2);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Banner 0 opens the web screen with the tutorial page in extra_url; banners 1 and 2 open
        // the VIP and activity-centre screens.
        Intent web = clickBanner(main, pager, 0);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/pages/tutorial", web.getStringExtra("extra_url"));
        assertEquals(VipActivity.class.getName(), clickBanner(main, pager, 1).getComponent().getClassName());
        assertEquals(ActivityCenterActivity.class.getName(), clickBanner(main, pager, 2).getComponent().getClassName());

        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // Leaving for the transfer tab and returning drops the count to one child, because the
        // pop-up is not shown again in the same launch.
        nav.setSelectedItemId(R.id.navigation_transmission);
        nav.setSelectedItemId(R.id.navigation_home);
        TestSupport.waitFor(() -> true);
        assertEquals("the pop-up shows once a launch", 1, content.getChildCount());
    }
}
