package com.garrevan.Ysanalysis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrevan.Ysanalysis.data.model.local.UserPreferences;
import com.garrevan.Ysanalysis.data.model.response.User;

import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.Accounts;
import backend.BackendServer;

/** Small shared helpers: the backend stand-in, waiting on the paused main looper, a logged-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    public static BackendServer backend() {
        return BackendServer.start();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before the deadline, so a condition that already holds returns
        // after a single idle.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // Runs the tasks posted so far. The sleep then gives background threads time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever was posted together with the result the condition saw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test runs on a new Application, but lifecycle's AndroidViewModelFactory keeps the first one it saw in a
     * static field, so an AndroidViewModel would get a former test's Application: forget it.
     */
    public static void forgetEarlierApplication() throws ReflectiveOperationException {
        // The field is looked up by name, so this depends on lifecycle keeping the name sInstance.
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A user of the stand-in, logged in on the app's side as a login response would leave it. */
    public static Accounts.UserRecord loginNewUser(String phone) {
        // Made with no password, so this user can only be logged in this way.
        Accounts.UserRecord record = backend().accounts.createUser(phone, null);
        String token = backend().accounts.issueToken(record);
        User user = new User();
        user.setId(record.id);
        user.setToken(token);
        user.setMobilePhone(phone);
        user.setNickname(record.nickname);
        // Only the app's stored state is set. Nothing goes through the login screens.
        UserPreferences.getInstance().saveLoginData(token, user);
        return record;
    }
}
