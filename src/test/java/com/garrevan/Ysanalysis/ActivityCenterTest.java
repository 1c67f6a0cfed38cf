/*
 * Robolectric tests that open the activity centre, follow its cards into the check-in and share
 * screens, and check both the UI and the test backend's records. The follow helper clicks a view,
 * asserts the class of the activity it started, and builds that activity from the captured intent,
 * so each screen is reached the way a user would reach it. Each test logs in a new phone number,
 * which keeps backend state separate between tests.
 */
package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.AccountScreens.click;
import static com.garrevan.Ysanalysis.AccountScreens.dialogMessage;
import static com.garrevan.Ysanalysis.AccountScreens.text;
import static com.garrevan.Ysanalysis.AccountScreens.type;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.data.model.request.ShareRequest;
import com.garrevan.Ysanalysis.data.network.RetrofitClient;
import com.garrevan.Ysanalysis.ui.activity.ActivityCenterActivity;
import com.garrevan.Ysanalysis.ui.activity.ShareActivity;
import com.garrevan.Ysanalysis.ui.activity.ShareHistoryActivity;
import com.garrevan.Ysanalysis.ui.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;

/** The activity centre and what it opens: the daily check-in, link sharing and the share history. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCenterTest {

    /** Clicks the view and opens the activity it started, which must be of this class. */
    private static <T extends Activity> T follow(Activity from, int viewId, Class<T> expected) {
        click(from.findViewById(viewId));
        // getNextStartedActivity returns the intent the click fired, but Robolectric does not
        // launch it. The test builds the activity itself from that intent.
        android.content.Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        T next = Robolectric.buildActivity(expected, started).setup().get();
        waitFor(() -> true);
        return next;
    }

    private static ActivityCenterActivity openCentre() {
        return Robolectric.buildActivity(ActivityCenterActivity.class).setup().get();
    }

    /**
     * Returns the drawable resource id of the day icon at the given grid row and column.
     * getCreatedFromResId lets the test compare against R.drawable ids instead of image content.
     */
    private static int dayIcon(LinearLayout grid, int row, int column) {
        View day = ((ViewGroup) grid.getChildAt(row)).getChildAt(column);
        return shadowOf(((ImageView) day.findViewById(R.id.iv_sign_in_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void checkInMarksTodayAndCountsTheDay() {
        // A new user starts with a streak of 0. downCount is saved so the test can show that
        // checking in adds exactly one download.
        Accounts.UserRecord user = TestSupport.loginNewUser("13910000013");
        int downCount = user.downCount;
        SignInActivity signIn = follow(openCentre(), R.id.card_activity_checkin, SignInActivity.class);
        LinearLayout grid = signIn.findViewById(R.id.ll_sign_in_grid);
        // The grid is filled asynchronously, so the test waits for all three rows.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("0", text(signIn.findViewById(R.id.tv_sign_in_days)));
        assertEquals(R.drawable.ic_sign_in_unfinished, dayIcon(grid, 0, 0));
        assertEquals("连续签到7天，奖励5次下载", text(grid.findViewById(R.id.tv_sign_in_day7_description)));

        click(signIn.findViewById(R.id.btn_sign_in));
        waitFor(() -> "签到成功".equals(dialogMessage()));
        // The streak label changes from 0 to 1 only after the check-in response arrives, so this
        // is a wait rather than an assert.
        waitFor(() -> "1".equals(text(signIn.findViewById(R.id.tv_sign_in_days))));
        assertEquals(R.drawable.ic_sign_in_finished, dayIcon(grid, 0, 0));
        assertEquals(R.drawable.ic_sign_in_unfinished, dayIcon(grid, 0, 1));
        // user is the backend's record, so the extra download is confirmed from server state, not
        // from the UI.
        assertEquals(downCount + 1, user.downCount);
    }

    @Test
    public void submittedLinkIsListedFirstAndTheHistoryPages() throws Exception {
        TestSupport.loginNewUser("13910000014");
        // Twenty earlier shares plus the new one make 21. The newest is listed first, so link 1
        // ends up alone on the second page at position 20.
        for (int i = 1; i <= 20; i++) {
            assertTrue(RetrofitClient.getApiService().submitShare(new ShareRequest("https://v.example.com/s/" + i))
                    .execute().body().isSuccess());
        }
        ShareActivity share = follow(openCentre(), R.id.card_activity_share, ShareActivity.class);
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the shown template text on the clipboard.
        click(share.findViewById(R.id.tv_share_copy));
        assertEquals(text(share.findViewById(R.id.tv_share_template_content)),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Text that is not a link is refused with a toast.
        type(share.findViewById(R.id.et_share_link), "not a link");
        click(share.findViewById(R.id.btn_share_submit));
        waitFor(() -> "请输入正确的分享链接".equals(ShadowToast.getTextOfLatestToast()));
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://v.example.com/s/new"));
        click(share.findViewById(R.id.iv_share_link_action));
        click(share.findViewById(R.id.btn_share_submit));
        waitFor(() -> "提交成功，等待审核".equals(ShadowToast.getTextOfLatestToast()));

        ShareHistoryActivity history = follow(share, R.id.iv_share_history, ShareHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_history);
        // At first only one page of 20 rows is loaded, with the new pending link at the top.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("https://v.example.com/s/new", text(first.findViewById(R.id.tv_url)));
        assertEquals("审核中", text(first.findViewById(R.id.tv_status)));

        // Scrolling to the last loaded row loads the next page, which holds only the remaining
        // share.
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        // After scrolling, the row at position 20 has no view holder until layout has run, so the
        // test waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(20) != null);
        assertEquals("https://v.example.com/s/1",
                text(list.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.tv_url)));
    }
}
