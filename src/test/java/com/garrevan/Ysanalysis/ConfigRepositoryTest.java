/*
 * Runs ConfigRepository against the local backend. The first load fetches the config and caches it
 * in AppPreferences. Once BackendServer is stopped, a load answers from that cache with a marker
 * message. After the preferences are cleared, a load reports a network-failure string instead.
 * Each load blocks through load() until its callback has fired.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.local.AppPreferences;
import com.garrevan.Ysanalysis.data.model.response.appconfig.AppConfig;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.ConfigRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * This runs after every test, including the one that calls BackendServer.stop().
     */
    @After
    public void restartBackend() {
        TestSupport.backend();
    }

    /**
     * The callback may arrive on another thread. The AtomicReference holds whichever comes first:
     * the error String from onFailure or the BaseResponse from onSuccess. The caller tells them
     * apart by casting or with instanceof.
     */
    private Object load() {
        AtomicReference<Object> result = new AtomicReference<>();
        new ConfigRepository(context).getAppConfig(new ApiCallback<AppConfig>() {
            @Override
            public void onFailure(String errorMessage) {
                result.set(errorMessage);
            }

            @Override
            public void onSuccess(BaseResponse<AppConfig> response) {
                result.set(response);
            }
        });
        // This blocks until one of the callbacks has stored a value. Both callbacks store non-null
        // values only when their arguments are non-null.
        TestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void loadsFromServerAndCachesIt() {
        TestSupport.backend();
        // The test must start with no cached config, so the rule count checked below comes from
        // the server.
        assertNull(AppPreferences.getAppConfig(context));

        BaseResponse<?> response = (BaseResponse<?>) load();

        AppConfig config = (AppConfig) response.getData();
        assertEquals(7, config.getRules().size());
        assertEquals("800", config.getLimit());
        // The same 7 rules are now readable from AppPreferences, which shows that a successful
        // fetch writes the cache.
        assertEquals(7, AppPreferences.getAppConfig(context).getRules().size());
    }

    @Test
    public void serverDownAnswersTheCacheOrReportsTheFailure() {
        TestSupport.backend();
        // This first load fills the cache while the server is still up.
        load();
        BackendServer.stop();

        BaseResponse<?> cached = (BaseResponse<?>) load();
        // While the server is down, the answer is still a success response, built from the cached
        // config and carrying this message.
        assertEquals("使用缓存配置", cached.getMessage());
        assertNotNull(((AppConfig) cached.getData()).getVersionControls());

        // Clearing the app_preferences file removes the cached config, so the next load has
        // nothing to fall back on and must call onFailure.
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        Object failure = load();
        assertTrue(failure instanceof String && ((String) failure).startsWith("网络连接失败"));
    }
}
