/*
 * Checks the profile tab first for a logged-out visitor, then for a logged-in member whose cache
 * holds a 1 MB file. It then checks that confirming the clear-cache dialog empties the cache and
 * resets the shown size. Each showProfile call builds a fresh host, so the login and member data
 * set between the two calls are what the second screen reads.
 */
package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.AccountScreens.click;
import static com.garrevan.Ysanalysis.AccountScreens.text;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.OffsetDateTime;

import backend.Accounts;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void showsLoginPromptOrTheMemberAndClearsTheCache() throws Exception {
        FragmentActivity loggedOut = AccountScreens.showProfile();
        assertEquals("登录/注册", text(loggedOut.findViewById(R.id.tv_user_info_main_text)));
        assertEquals("剩余下载次数：0", text(loggedOut.findViewById(R.id.tv_profile_vip_count)));
        click(loggedOut.findViewById(R.id.layout_user_info_header));
        assertNotNull(loggedOut.getSupportFragmentManager().findFragmentByTag("LoginBottomSheetDialog"));

        // The record is changed after login and before the second screen loads. The member title
        // only appears once the screen's background refresh posts back, hence the wait.
        Accounts.UserRecord user = TestSupport.loginNewUser("13910000004");
        user.vipExpire = OffsetDateTime.now().plusDays(30);
        user.downCount = 7;
        File cacheDir = loggedOut.getCacheDir();
        File nested = new File(cacheDir, "images");
        nested.mkdirs();
        // setLength makes a file of exactly 1024 × 1024 bytes in a subfolder. The screen is
        // expected to show it as 1.00 MB, so files in nested folders count toward the size.
        try (RandomAccessFile file = new RandomAccessFile(new File(nested, "a.bin"), "rw")) {
            file.setLength(1024 * 1024);
        }

        FragmentActivity host = AccountScreens.showProfile();
        waitFor(() -> "会员用户".equals(text(host.findViewById(R.id.tv_profile_vip_title))));
        assertEquals("13910000004", text(host.findViewById(R.id.tv_user_info_main_text)));
        assertEquals("剩余下载次数：7", text(host.findViewById(R.id.tv_profile_vip_count)));
        assertEquals("1.00 MB", text(host.findViewById(R.id.tv_profile_cache_size)));

        click(host.findViewById(R.id.rl_profile_clean_cache));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // list() would return null if the folder itself were gone, so the folder must stay, only
        // emptied.
        assertEquals(0, nested.list().length);
        assertEquals("0.00 MB", text(host.findViewById(R.id.tv_profile_cache_size)));
    }
}
