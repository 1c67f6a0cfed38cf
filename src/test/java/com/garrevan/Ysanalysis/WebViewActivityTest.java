/*
 * Checks that WebViewActivity puts the given title in its toolbar and loads the given URL, whether
 * it was launched through WebViewActivity.start or by an intent built by hand with the "extra_url"
 * and "extra_title" extras.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.garrevan.Ysanalysis.databinding.ActivityWebViewBinding;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds the screen from the intent, binds its layout from the webview_container view, and
     * compares the toolbar text and the last URL the shadowed WebView was asked to load.
     */
    private static void assertShows(Intent intent, String title, String url) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ActivityWebViewBinding binding = ActivityWebViewBinding.bind(activity.findViewById(R.id.webview_container));
        assertEquals(title, binding.toolbarTitle.getText().toString());
        assertEquals(url, shadowOf(binding.webView).getLastLoadedUrl());
    }

    @Test
    public void opensByStartAndByIntentExtras() {
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // start only records an intent on the caller; getNextStartedActivity takes that intent so
        // the screen can be built from it here.
        WebViewActivity.start(caller, "http://127.0.0.1:18080/pages/faq", "常见问题");
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertShows(started, "常见问题", "http://127.0.0.1:18080/pages/faq");

        // The two extras alone must be enough for the same result as start.
        Intent plain = new Intent(caller, WebViewActivity.class)
                .putExtra("extra_url", "http://127.0.0.1:18080/pages/privacy")
                .putExtra("extra_title", "隐私政策");
        assertShows(plain, "隐私政策", "http://127.0.0.1:18080/pages/privacy");
    }
}
