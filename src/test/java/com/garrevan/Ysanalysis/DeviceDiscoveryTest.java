package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.TransferTestSupport.*;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevan.Ysanalysis.service.DeviceDiscoveryManager;
import com.garrevan.Ysanalysis.service.DownloadRegistry;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.ui.webview.WebViewDownloadBridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {

    @Test
    public void findsTheOtherPhoneAndDownloadsFromItsPageIntoTheStore() throws Exception {
        // The other phone on the loopback Wi-Fi: answers discovery probes, serves its transfer page on 9999
        DatagramSocket phone = new DatagramSocket(null);
        // The socket is created unbound so that address reuse can be switched on before bind. This
        // lets the fake peer share port 9998, where the app's probes arrive.
        phone.setReuseAddress(true);
        phone.bind(new InetSocketAddress(9998));
        // The answering thread loops until phone.close() in the finally block makes receive throw.
        new Thread(() -> answerProbes(phone)).start();
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 9999), 0);
        page.createContext("/download/photo.jpg", exchange -> {
            // The length 8 matches the 8 bytes of "JPEGDATA" written next.
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("JPEGDATA".getBytes());
            exchange.close();
        });
        page.start();
        try {
            // Wi-Fi has to be reported on first, because the second test shows that discovery
            // sends nothing without it.
            setWifi(true);
            AppCompatActivity activity = hostTransmission();
            binding(activity).cardDiscoverDevices.performClick();
            // The discovery sheet is added to the child fragment manager of the activity's first
            // fragment, not to the activity's own manager.
            androidx.fragment.app.FragmentManager sheets = activity.getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager();
            waitFor(() -> sheets.findFragmentByTag("DeviceDiscovery") != null);
            Fragment sheet = sheets.findFragmentByTag("DeviceDiscovery");
            RecyclerView devices = sheet.requireView().findViewById(R.id.recycler_devices);
            // Exactly one row is expected: the fake peer.
            waitFor(() -> devices.getChildCount() == 1);
            TextView name = devices.getChildAt(0).findViewById(R.id.tv_device_name);
            TextView info = devices.getChildAt(0).findViewById(R.id.tv_device_info);
            // The row shows the advertised name with its "Analysis-" prefix dropped.
            assertEquals("Pixel 9", name.getText().toString());
            // The port comes from the reply's "port" field, and the address from where the reply
            // was sent.
            assertEquals("127.0.0.1:9999", info.getText().toString());

            devices.getChildAt(0).performClick();
            // Robolectric only records the started intent, so the WebViewActivity is built from
            // that intent by hand.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
            WebView webView = web.findViewById(R.id.web_view);
            assertEquals("http://127.0.0.1:9999", shadowOf(webView).getLastLoadedUrl());

            // The bridge is looked up by the JavaScript name the page would use,
            // "AndroidDownloader".
            WebViewDownloadBridge bridge = (WebViewDownloadBridge) shadowOf(webView).getJavascriptInterface("AndroidDownloader");
            bridge.requestDownload("{\"url\":\"http://127.0.0.1:9999/download/photo.jpg\",\"fileName\":\"photo.jpg\","
                    + "\"category\":\"图片\",\"requestId\":\"r1\"}");
            // The result reaches the page as evaluated JavaScript. This waits until some script
            // has been run.
            waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
            // A success report echoes the requestId and fileName with percent 100.
            assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("{\"requestId\":\"r1\",\"fileName\":\"photo.jpg\",\"percent\":100,\"status\":\"success\"}"));
            java.io.File stored = FileTransferManager.getInstance(context()).findFileByName("photo.jpg").getFile();
            // The stored file holds exactly the bytes the page served.
            assertEquals("JPEGDATA", new String(Files.readAllBytes(stored.toPath())));
        } finally {
            phone.close();
            page.stop(0);
        }
    }

    @Test
    public void ownAdvertIsNotListedAndWithoutWifiNothingIsSent() throws Exception {
        // getInstance returns a shared manager, so the finally block stops both discovery and
        // advertising to leave it idle for other tests.
        DeviceDiscoveryManager discovery = DeviceDiscoveryManager.getInstance(context());
        try (DatagramSocket listener = new DatagramSocket(null)) {
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(9998));
            // With the 1-second timeout, "nothing was sent" shows up as a SocketTimeoutException
            // instead of an endless wait.
            listener.setSoTimeout(1000);
            setWifi(false);
            discovery.startDiscovery();
            try {
                listener.receive(new DatagramPacket(new byte[1024], 1024));
                fail("a probe was sent without Wi-Fi");
            } catch (SocketTimeoutException expected) {
            }
            discovery.stopDiscovery();

            setWifi(true);
            // Advertising on 9999 starts before discovery, so the app could hear its own advert.
            // The receive below confirms that a probe did go out.
            discovery.startAdvertising(9999);
            discovery.startDiscovery();
            listener.receive(new DatagramPacket(new byte[1024], 1024));
            // This waits about 1.5 s, which gives any reply time to arrive before the list is
            // checked.
            long end = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > end);
            // The list stays empty even though this device is advertising, so the app's own advert
            // is filtered out.
            assertEquals(0, discovery.discoveredDevices.getValue().size());
        } finally {
            discovery.stopDiscovery();
            discovery.stopAdvertising();
        }
    }

    @Test
    public void onlyTransferPagesGetTheBridgeAndAFailedDownloadIsReportedToThePage() {
        Intent faq = new Intent(context(), WebViewActivity.class).putExtra("extra_url", "http://127.0.0.1:18080/pages/faq");
        WebView plain = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get().findViewById(R.id.web_view);
        // A /pages address on port 18080 gets no AndroidDownloader interface.
        assertNull(shadowOf(plain).getJavascriptInterface("AndroidDownloader"));

        // The same activity opened on a LAN address and port does get the bridge.
        Intent lan = new Intent(context(), WebViewActivity.class).putExtra("extra_url", "http://127.0.0.1:9999");
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, lan).setup().get().findViewById(R.id.web_view);
        ((WebViewDownloadBridge) shadowOf(webView).getJavascriptInterface("AndroidDownloader")).requestDownload(
                "{\"url\":\"http://127.0.0.1:9999/download/gone.jpg\",\"fileName\":\"gone.jpg\",\"requestId\":\"r2\"}");
        // Nothing serves port 9999 in this test, so the request fails and the failure is reported
        // through evaluated JavaScript.
        waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        // A failure report carries percent 0 and status "error", together with the echoed
        // requestId and fileName.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"requestId\":\"r2\",\"fileName\":\"gone.jpg\",\"percent\":0,\"status\":\"error\""));
        assertNull(FileTransferManager.getInstance(context()).findFileByName("gone.jpg"));
        // A failed download leaves no active ids in DownloadRegistry.
        assertEquals(0, DownloadRegistry.listActiveIds(context()).length);
    }

    /**
     * Replies to each datagram whose text contains "\"discover\"" with one fixed device JSON, sent
     * back to the probe's source address. Other datagrams are ignored. The loop only ends when
     * closing the socket makes receive throw.
     */
    private static void answerProbes(DatagramSocket phone) {
        byte[] reply = "{\"type\":\"device\",\"id\":\"phone-1\",\"name\":\"Analysis-Pixel 9\",\"port\":9999}"
                .getBytes(StandardCharsets.UTF_8);
        try {
            while (true) {
                DatagramPacket probe = new DatagramPacket(new byte[1024], 1024);
                phone.receive(probe);
                // Decoding stops at getLength, so only the received bytes are read from the
                // 1024-byte buffer.
                if (new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8).contains("\"discover\"")) {
                    phone.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                }
            }
        } catch (IOException closed) {
            // the test is over
        }
    }
}
