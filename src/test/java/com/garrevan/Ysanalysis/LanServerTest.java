/*
 * Drives the local-network sharing server end to end. The transfer screen starts it only on Wi-Fi;
 * a plain OkHttp client then talks to it on port 9999 to fetch the page, list files, download
 * whole or ranged, and upload in one part or in chunks, while the screen's status and list follow.
 * A second test sends a name with plus, percent, space and Chinese characters through each path,
 * including the in-app web page's download bridge that saves into the store. The server is a
 * singleton, so it is stopped after every test.
 */
package com.garrevan.Ysanalysis;

import static com.garrevan.Ysanalysis.TransferTestSupport.*;
import static com.garrevan.Ysanalysis.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrevan.Ysanalysis.databinding.FragmentTransmissionBinding;
import com.garrevan.Ysanalysis.service.FileTransferManager;
import com.garrevan.Ysanalysis.service.HTTPServerManager;
import com.garrevan.Ysanalysis.ui.webview.WebViewActivity;
import com.garrevan.Ysanalysis.ui.webview.WebViewDownloadBridge;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class LanServerTest {

    /**
     * The loopback address on the server's port; the URL shown on screen uses the device's own
     * address instead.
     */
    private static final String BASE = "http://127.0.0.1:9999";
    private final OkHttpClient http = new OkHttpClient();

    @After
    public void stopServer() {
        // Without this stop, the singleton server would keep holding the port when the next test
        // starts it.
        HTTPServerManager.getInstance(context()).stopServer();
    }

    @Test
    public void serverNeedsWifiThenServesPageFilesDownloadsAndUploads() throws Exception {
        addFile("report.txt", "0123456789");
        AppCompatActivity activity = hostTransmission();
        FragmentTransmissionBinding b = binding(activity);

        setWifi(false);
        // With Wi-Fi off, the share card opens a dialog titled with the Wi-Fi requirement instead
        // of starting the server.
        b.cardSyncShare.performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().startsWith("需要 Wi-Fi 局域网|"));

        setWifi(true);
        b.cardSyncShare.performClick();
        waitFor(() -> b.tvServerUrl.getVisibility() == View.VISIBLE);
        assertTrue(b.tvServerUrl.getText().toString().matches("http://[0-9.]+:9999"));
        assertEquals("运行中", b.tvServerStatus.getText().toString());

        // The root page must reference the chunked upload endpoint, which shows it is the upload
        // page.
        assertTrue(get("/", null).body().string().contains("/upload_chunk"));
        JsonObject listed = fileNamed(JsonParser.parseString(get("/files", null).body().string()).getAsJsonArray(), "report.txt");
        assertEquals("文档", listed.get("category").getAsString());
        // rawSize is the byte count of the ten-character file, and a .txt file is listed under the
        // document category.
        assertEquals(10, listed.get("rawSize").getAsLong());

        Response whole = get("/download/report.txt", null);
        assertEquals(200, whole.code());
        // The header carries both filename forms: a quoted plain one and an RFC 5987 UTF-8 one.
        assertEquals("attachment; filename=\"report.txt\"; filename*=UTF-8''report.txt", whole.header("Content-Disposition"));
        assertEquals("0123456789", whole.body().string());
        // The inclusive range 2-5 covers offsets 2 through 5, so the body is "2345", with status
        // 206 and a Content-Range that names the total of 10.
        Response part = get("/download/report.txt", "bytes=2-5");
        assertEquals(206, part.code());
        assertEquals("bytes 2-5/10", part.header("Content-Range"));
        assertEquals("2345", part.body().string());
        assertEquals(404, get("/download/none.txt", null).code());

        assertTrue(post("/upload", form("up.txt", "hello", null)).contains("\"success\":true"));
        Map<String, String> chunk = new HashMap<>();
        chunk.put("fileId", "f1");
        chunk.put("fileName", "big.bin");
        chunk.put("totalChunks", "2");
        chunk.put("chunkIndex", "0");
        // After the first of two chunks, upload_status lists only index 0 as complete. The second
        // chunk finishes the file with a bare success reply, and the joined file reads "abcdef".
        post("/upload_chunk", form("blob", "abc", chunk));
        assertEquals("{\"completedChunks\":[0]}", get("/upload_status?fileId=f1", null).body().string());
        chunk.put("chunkIndex", "1");
        assertEquals("{\"success\":true}", post("/upload_chunk", form("blob", "def", chunk)));
        assertEquals("abcdef", get("/download/big.bin", null).body().string());
        assertEquals("hello", get("/download/up.txt", null).body().string());
        // The store now holds report.txt, up.txt and big.bin, and the screen's list must show a
        // count of three under the document category.
        waitFor(() -> rows(b.recyclerFiles).contains("文档 3"));

        // The toggle stops the server, so the next request fails to connect and surfaces as an
        // IOException.
        b.btnToggleServer.performClick();
        waitFor(() -> "局域网备份".equals(b.tvServerStatus.getText().toString()));
        assertEquals(View.GONE, b.tvServerUrl.getVisibility());
        try {
            get("/files", null);
            fail("server still answers");
        } catch (IOException expected) {
        }
    }

    @Test
    public void namesWithPlusPercentAndChineseKeepTheirNameThroughUploadDownloadAndTheBridge() throws Exception {
        String name = "C++ 旅行%笔记.txt";
        // URLEncoder writes spaces as plus signs; replacing them with %20 gives the page's form,
        // while literal plus signs are already encoded as %2B.
        String link = "/download/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"); // the page's encodeURIComponent
        setWifi(true);
        FragmentTransmissionBinding b = binding(hostTransmission());
        b.cardSyncShare.performClick();
        waitFor(() -> b.tvServerUrl.getVisibility() == View.VISIBLE);

        assertTrue(post("/upload", form(name, "hello", null)).contains("\"success\":true"));
        assertListedAndDownloadedAs(name, link, "hello");
        FileTransferManager store = FileTransferManager.getInstance(context());
        // Deleting the single-part upload frees the name, so the chunked upload below is stored
        // under the same name.
        store.deleteFile(store.findFileByName(name));

        // 2,200,000 bytes: the first chunk takes 2,097,152 and the second the remaining 102,848,
        // so the name must survive a multi-chunk upload larger than 2 MB.
        String big = "0123456789".repeat(220_000);
        Map<String, String> chunk = new HashMap<>();
        chunk.put("fileId", "f2");
        chunk.put("fileName", name);
        chunk.put("totalChunks", "2");
        chunk.put("chunkIndex", "0");
        post("/upload_chunk", form(name, big.substring(0, 2 * 1024 * 1024), chunk));
        chunk.put("chunkIndex", "1");
        post("/upload_chunk", form(name, big.substring(2 * 1024 * 1024), chunk));
        assertListedAndDownloadedAs(name, link, big);

        // the page opened in the app downloads its link through the bridge into the store
        Intent lan = new Intent(context(), WebViewActivity.class).putExtra("extra_url", BASE);
        // Opens the web screen on the server's root page, then takes the bridge the page reaches
        // under the name AndroidDownloader.
        WebView webView = Robolectric.buildActivity(WebViewActivity.class, lan).setup().get().findViewById(R.id.web_view);
        ((WebViewDownloadBridge) shadowOf(webView).getJavascriptInterface("AndroidDownloader")).requestDownload(
                "{\"url\":\"" + BASE + link + "\",\"fileName\":\"" + name + "\",\"requestId\":\"r3\"}");
        // The bridge reports its result to the page as evaluated JavaScript, so that is what the
        // test waits for and inspects.
        waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"status\":\"success\""));
        // The chunked upload already holds the name, so the bridge's copy is stored with the
        // numbered " (1)" suffix.
        assertEquals(big, new String(Files.readAllBytes(store.findFileByName("C++ 旅行%笔记 (1).txt").getFile().toPath())));
    }

    /**
     * The name must appear in /files, the link must return the content, and the filename* value
     * must decode back to the exact name; 17 is the length of the filename*=UTF-8'' marker that is
     * skipped.
     */
    private void assertListedAndDownloadedAs(String name, String link, String content) throws IOException {
        fileNamed(JsonParser.parseString(get("/files", null).body().string()).getAsJsonArray(), name);
        Response response = get(link, null);
        assertEquals(content, response.body().string());
        String disposition = response.header("Content-Disposition");
        assertEquals(name, URLDecoder.decode(disposition.substring(disposition.indexOf("filename*=UTF-8''") + 17), "UTF-8"));
    }

    /**
     * Sends a Range header only when one is given, and returns the response unclosed so the caller
     * can read both its code and its body.
     */
    private Response get(String path, String range) throws IOException {
        Request.Builder request = new Request.Builder().url(BASE + path);
        if (range != null) {
            request.header("Range", range);
        }
        return http.newCall(request.build()).execute();
    }

    private String post(String path, RequestBody body) throws IOException {
        // try-with-resources closes the response once its body has been read as a string.
        try (Response response = http.newCall(new Request.Builder().url(BASE + path).post(body).build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Extra fields are added before the file part, which is sent under the field "file" as
     * octet-stream with the given name.
     */
    private static RequestBody form(String fileName, String content, Map<String, String> fields) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (fields != null) {
            fields.forEach(form::addFormDataPart);
        }
        return form.addFormDataPart("file", fileName, RequestBody.create(content, MediaType.get("application/octet-stream"))).build();
    }

    /**
     * When no entry's name matches, throws an AssertionError that includes the whole listing, so a
     * missing file fails the test with the array shown.
     */
    private static JsonObject fileNamed(JsonArray files, String name) {
        for (JsonElement file : files) {
            if (name.equals(file.getAsJsonObject().get("name").getAsString())) {
                return file.getAsJsonObject();
            }
        }
        throw new AssertionError(name + " not in " + files);
    }
}
