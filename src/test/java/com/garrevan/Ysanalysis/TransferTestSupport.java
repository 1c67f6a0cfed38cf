/*
 * Helpers for the transmission tests: they host TransmissionFragment alone in a bare
 * AppCompatActivity, set the Wi-Fi state through shadows of ConnectivityManager, add files through
 * FileTransferManager.importUploadedFile, and read the file list row by row as strings.
 * hostTransmission must run first in each test because it clears static state that carries over
 * from earlier Robolectric tests. binding() assumes the activity came from hostTransmission, and
 * rows(), row() and rowText() depend on the row layouts' view ids.
 */
package com.garrevan.Ysanalysis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.databinding.FragmentTransmissionBinding;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.service.HTTPServerManager;
import com.garrevan.Ysanalysis.ui.synchronization.TransmissionFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The transmission tab hosted in a plain activity (MainActivity needs every tab), Wi-Fi state, files in the store. */
final class TransferTestSupport {

    private TransferTestSupport() {
    }

    static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    static AppCompatActivity hostTransmission() {
        // HTTPServerManager's singleton keeps the Application of the test that created it
        ReflectionHelpers.setStaticField(HTTPServerManager.class, "instance", null);
        // and FileProvider caches the files dir of the first test (each test has its own)
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // The media read permissions are granted before the fragment is added, so it starts with
        // them already held.
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when this method returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TransmissionFragment.newInstance()).commitNow();
        TestSupport.waitFor(() -> true);
        return activity;
    }

    static FragmentTransmissionBinding binding(AppCompatActivity activity) {
        // Takes the fragment at index 0, which is the transmission fragment when the activity came
        // from hostTransmission.
        return FragmentTransmissionBinding.bind(activity.getSupportFragmentManager().getFragments().get(0).requireView());
    }

    /** Wi-Fi on or off; the Wi-Fi network is the loopback one, 127.0.0.1/8. */
    static void setWifi(boolean connected) throws IOException {
        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        // A new capabilities object with no transport when disconnected; setting it replaces the
        // previous one, so switching off removes Wi-Fi.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (connected) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
    }

    static File tempFile(String name, byte[] content) throws IOException {
        // Files go under the cache directory's picked folder, and a second file with the same name
        // overwrites the first.
        File dir = new File(context().getCacheDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    static TransferFile addFile(String name, String content) throws IOException {
        // getBytes() without a charset uses the platform default charset.
        return FileTransferManager.getInstance(context()).importUploadedFile(tempFile(name, content.getBytes()), name);
    }

    /** What the file list shows, scrolled row by row: "图片 2" for a header, the name for a file, the text of an empty category. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Walks every adapter position, not only the visible ones, because shownRow scrolls each
        // position into view first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(rowText(shownRow(list, i)));
        }
        return rows;
    }

    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View shown = shownRow(list, i);
            if (rowText(shown).equals(text)) {
                return shown;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The row at the position, the list scrolled to show it. */
    private static View shownRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out by hand at the list's current size binds the holder for the
        // scrolled-to position at once, without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View row) {
        // The row type is decided by which view id the row contains: a category header, then a
        // file, otherwise the empty-category text.
        TextView name = row.findViewById(R.id.tv_category_name);
        if (name != null) {
            return name.getText() + " " + ((TextView) row.findViewById(R.id.tv_category_count)).getText();
        }
        TextView file = row.findViewById(R.id.tv_file_name);
        return file != null ? file.getText().toString()
                : ((TextView) row.findViewById(R.id.tv_category_empty_text)).getText().toString();
    }

    /** Title and message of the dialog on screen. */
    static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Uses the appcompat alertTitle id, so this works only for an appcompat AlertDialog that
        // has both a title and a message.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return title.getText() + "|" + message.getText();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in pre-order that tests the root itself first and returns the first
        // match; it gives null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
