/*
 * Uploads 13 download logs for a new user through DownloadLogRepository, then opens
 * DownloadHistoryActivity. The history shows the 12 successful downloads newest first, 10 at a
 * time, and scrolling loads the rest. The test then copies one link, deletes one item, and deletes
 * two items picked in selection mode. The list field is set once the activity exists, and the
 * helpers read view holders at adapter positions, so those positions must be laid out.
 */
package com.garrevan.Ysanalysis;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.data.model.BaseResponse;
import com.garrevan.Ysanalysis.data.model.request.DownloadLogRequest;
import com.garrevan.Ysanalysis.data.repository.ApiCallback;
import com.garrevan.Ysanalysis.data.repository.DownloadLogRepository;
import com.garrevan.Ysanalysis.ui.history.DownloadHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Accounts;

/** Download history: the logged downloads page by page, copy, delete one and several. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHistoryActivityTest {

    private RecyclerView list;

    /**
     * Returns the text of the tv_url view in the row at this adapter position. It fails if that
     * row is not laid out.
     */
    private String urlAt(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_url))
                .getText().toString();
    }

    private void click(int position, int viewId) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        TestSupport.waitFor(() -> true);
    }

    /**
     * Deletion asks for confirmation in an AlertDialog, and the delete action is on its negative
     * button.
     */
    private static void confirmDelete() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "删除"
    }

    @Test
    public void listsLoggedDownloadsPageByPageCopiesAndDeletes() {
        Accounts.UserRecord user = TestSupport.loginNewUser("13630000611");
        // 12 successful downloads and a failed one (not a download, so not in the history)
        AtomicInteger answered = new AtomicInteger();
        // Link i is logged at second 10+i. Only i == 13 carries result "false".
        for (int i = 1; i <= 13; i++) {
            DownloadLogRequest log = new DownloadLogRequest("https://v.example.com/" + i, i == 13 ? "false" : "true",
                    "1", "版本信息", "2026-01-01T00:00:" + (10 + i) + ".000Z", "1.000", "::");
            DownloadLogRepository.getInstance().uploadLog(log, new ApiCallback<String>() {
                @Override
                public void onFailure(String errorMessage) {
                }

                @Override
                public void onSuccess(BaseResponse<String> response) {
                    answered.incrementAndGet();
                }
            });
            // The loop index is copied into an effectively final local for the lambda. Each upload
            // is awaited before the next one is sent, so the logs reach the server in order.
            int sent = i;
            TestSupport.waitFor(() -> answered.get() == sent);
        }

        DownloadHistoryActivity activity = Robolectric.buildActivity(DownloadHistoryActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_history);
        // The first page holds 10 items.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Link 12, the newest successful log, comes first. Link 13 failed and does not appear.
        assertEquals("https://v.example.com/12", urlAt(0));
        // The log stamped 00:00:22 UTC is shown as 08:00:22, eight hours later, in this format.
        assertEquals("2026-01-01 08:00:22", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_time)).getText().toString());

        // Scrolling far past the end loads the next page, which adds links 2 and 1 for a total of
        // 12.
        list.scrollBy(0, 100_000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Returning to the top puts positions 0 to 2 back on screen, so their view holders exist
        // for the clicks that follow.
        list.scrollToPosition(0);
        TestSupport.waitFor(() -> true);

        // Position 1 holds link 11.
        click(1, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://v.example.com/11", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Deleting link 12 at position 0 leaves 11 items with link 11 on top.
        click(0, R.id.btn_delete);
        confirmDelete();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("https://v.example.com/11", urlAt(0));

        activity.findViewById(R.id.btn_select).performClick();
        TestSupport.waitFor(() -> true);
        // The order is now 11, 10, 9, so positions 0 and 2 select links 11 and 9.
        click(0, R.id.cb_select);
        click(2, R.id.cb_select);
        // The button label shows the number of selected items.
        assertEquals("删除(2)", ((TextView) activity.findViewById(R.id.btn_delete_selected)).getText().toString());
        activity.findViewById(R.id.btn_delete_selected).performClick();
        confirmDelete();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 9);
        // After links 11 and 9 are removed, 10 and 8 are the first two.
        assertEquals("https://v.example.com/10", urlAt(0));
        assertEquals("https://v.example.com/8", urlAt(1));
        // the server keeps what is left: 9 downloads and the failed log
        assertEquals(10, TestSupport.backend().downloadLogs.of(user.id).size());
    }
}
