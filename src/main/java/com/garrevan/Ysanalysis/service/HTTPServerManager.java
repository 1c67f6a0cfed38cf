/*
 * Runs an embedded NanoHTTPD server that gives browsers on the local network a transfer page, a
 * JSON file list, downloads with byte-range support, and both whole-file and chunked uploads.
 * serve sends each request by method and path to one handler. Downloads come from a local File or
 * from a MediaStore item chosen by table name and id. Chunked uploads are copied into a per-fileId
 * cache folder and tracked in uploadedChunksMap, which every request shares; once the recorded
 * chunk count reaches totalChunks, the chunks are joined and passed to FileTransferManager.
 * startServer must succeed, and it needs Wi-Fi, before anything is served.
 */
package com.garrevan.Ysanalysis.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.google.gson.Gson;
import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.utils.helper.NetworkHelper;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * HTTP服务器管理类
 * 使用NanoHTTPD提供局域网文件传输HTTP服务
 */
public class HTTPServerManager extends NanoHTTPD {

    private static final String TAG = "HTTPServerManager";
    /** 默认端口 */
    public static final int DEFAULT_PORT = 9999;
    /** 错误码：未连接WIFI */
    public static final String ERROR_WIFI_REQUIRED = "WIFI_REQUIRED";

    /**
     * 服务器状态监听器
     */
    public interface OnServerStateChangeListener {
        /**
         * Receives the URL built in startServer from the first non-loopback IPv4 address plus
         * DEFAULT_PORT.
         */
        void onServerStarted(String serverUrl);
        void onServerStopped();
        /**
         * Receives either ERROR_WIFI_REQUIRED or the message of the IOException thrown by start.
         */
        void onServerError(String error);
        /**
         * Called by both upload paths from inside request handling, so it runs on the thread
         * serving that request, not on the caller of startServer.
         */
        void onFileUploaded(TransferFile file);
    }

    /**
     * Only one server exists per process; the context and port given on the first getInstance call
     * are kept for its lifetime.
     */
    private static HTTPServerManager instance;
    private final Context context;
    private OnServerStateChangeListener stateChangeListener;
    /**
     * Changed only by startServer and stopServer; it tracks calls made through this class, not the
     * socket state itself.
     */
    private boolean isRunning = false;
    private final Gson gson = new Gson();
    /** 已上传的分片记录 */
    private final Map<String, Set<Integer>> uploadedChunksMap = new ConcurrentHashMap<>();

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton holds no
     * reference to a short-lived component.
     */
    private HTTPServerManager(Context context, int port) {
        super(port);
        this.context = context.getApplicationContext();
    }

    /**
     * 获取单例实例
     */
    public static synchronized HTTPServerManager getInstance(Context context) {
        // Later calls return the existing instance and ignore the context they pass; the port is
        // always DEFAULT_PORT.
        if (instance == null) {
            instance = new HTTPServerManager(context, DEFAULT_PORT);
        }
        return instance;
    }

    /**
     * 设置状态监听器
     */
    public void setOnServerStateChangeListener(OnServerStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * 启动服务器
     */
    public boolean startServer() {
        // A second start reports success but does not call onServerStarted again.
        if (isRunning) {
            Log.w(TAG, "Server is already running");
            return true;
        }

        // 检查 Wi-Fi 是否已连接，未连接不允许开启服务器
        if (!NetworkHelper.isWifiConnected(context)) {
            // Refuses to start without Wi-Fi and reports this through the listener with the
            // ERROR_WIFI_REQUIRED code instead of an exception message.
            Log.w(TAG, "Wi-Fi is not connected, reject starting server");
            if (stateChangeListener != null) {
                stateChangeListener.onServerError(ERROR_WIFI_REQUIRED);
            }
            return false;
        }

        try {
            // NanoHTTPD's start(timeout, daemon) with daemon false, so the listening thread is not
            // a daemon thread.
            start(SOCKET_READ_TIMEOUT, false);
            // Set only after start returns, so a start that throws leaves the server marked as
            // stopped.
            isRunning = true;
            // Uses DEFAULT_PORT, which matches the bound port because the constructor is only ever
            // given DEFAULT_PORT.
            String serverUrl = "http://" + getLocalIPAddress() + ":" + DEFAULT_PORT;
            Log.i(TAG, "Server started at: " + serverUrl);
            if (stateChangeListener != null) {
                stateChangeListener.onServerStarted(serverUrl);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to start server", e);
            if (stateChangeListener != null) {
                stateChangeListener.onServerError(e.getMessage());
            }
            return false;
        }
    }

    /**
     * 停止服务器
     */
    public void stopServer() {
        if (!isRunning) {
            return;
        }
        // The flag is cleared and the listener told only after stop returns; calling stopServer
        // while stopped does nothing.
        stop();
        isRunning = false;
        Log.i(TAG, "Server stopped");
        if (stateChangeListener != null) {
            stateChangeListener.onServerStopped();
        }
    }

    /**
     * 检查服务器是否运行中
     */
    public boolean isServerRunning() {
        return isRunning;
    }

    /**
     * 获取服务器URL
     */
    public String getServerUrl() {
        // The address is looked up again on every call, so the URL follows any change in the
        // device's interfaces while the server runs.
        if (!isRunning) {
            return null;
        }
        return "http://" + getLocalIPAddress() + ":" + DEFAULT_PORT;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Method method = session.getMethod();
        Log.d(TAG, "Request: " + method + " " + uri);

        try {
            // HEAD uses the same routes as GET; only the download handlers build a header-only
            // answer for it.
            if (Method.GET.equals(method) || Method.HEAD.equals(method)) {
                if ("/".equals(uri)) {
                    return handleRootRequest();
                } else if ("/files".equals(uri)) {
                    return handleFileListRequest();
                } else if (uri.startsWith("/download/")) {
                    return handleDownloadRequest(session);
                } else if (uri.startsWith("/icon/")) {
                    return handleIconRequest(uri);
                } else if ("/upload_status".equals(uri)) {
                    return handleUploadStatusRequest(session);
                }
            } else if (Method.POST.equals(method)) {
                if ("/upload".equals(uri)) {
                    return handleUploadRequest(session);
                } else if ("/upload_chunk".equals(uri)) {
                    return handleUploadChunkRequest(session);
                }
            }
            // Any method and path pair with no match, for example POST /files or GET /upload, gets
            // 404.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        } catch (Exception e) {
            Log.e(TAG, "Error handling request", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Server Error: " + e.getMessage());
        }
    }

    /**
     * 处理根路径请求 - 返回HTML页面
     */
    private Response handleRootRequest() {
        String html = generateHtmlPage();
        return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", html);
    }

    /**
     * 处理文件列表请求
     */
    private Response handleFileListRequest() {
        // Returns one JSON object per file. The table and id keys appear only for
        // MediaStore-backed entries, which lets a client request /download/{table}/{id}.
        FileTransferManager transferManager = FileTransferManager.getInstance(context);
        List<TransferFile> files = transferManager.getAllFiles();
        
        List<Map<String, Object>> fileList = new ArrayList<>();
        // A new formatter is made for each request because SimpleDateFormat is not thread-safe and
        // requests may run at the same time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        
        for (TransferFile file : files) {
            Map<String, Object> fileInfo = new HashMap<>();
            fileInfo.put("name", file.getName());
            fileInfo.put("category", file.getCategory().getDisplayName());
            fileInfo.put("size", file.getFormattedSize());
            // The byte count is sent next to the formatted size so a client can sort or compare
            // sizes.
            fileInfo.put("rawSize", file.getSize());
            fileInfo.put("date", sdf.format(file.getCreatedAt()));
            fileInfo.put("fileExtension", file.getFileExtension());
            if (file.getContentUriObject() != null && file.getSourceTable() != null && file.getSourceId() > 0) {
                fileInfo.put("table", file.getSourceTable());
                fileInfo.put("id", file.getSourceId());
            }
            fileList.add(fileInfo);
        }
        
        String json = gson.toJson(fileList);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", json);
    }

    /**
     * 处理下载请求 - 支持Range断点续传
     */
    private Response handleDownloadRequest(IHTTPSession session) {
        String uri = session.getUri();
        // Strips the prefix, so "/download/images/42" leaves "images/42".
        String remainder = uri.substring("/download/".length());
        int slashIndex = remainder.indexOf('/');
        // slashIndex > 0 requires a non-empty first segment. "images/42" goes to
        // handleDownloadById with table images and id 42. "docs/a.txt" fails parseLong and falls
        // through to a name lookup of "docs/a.txt". "foo/12" does parse, so it returns
        // handleDownloadById's 400 Invalid table and does not fall through.
        if (slashIndex > 0) {
            String table = remainder.substring(0, slashIndex);
            String idStr = remainder.substring(slashIndex + 1);
            try {
                // If decoding fails, the raw segment is kept.
                table = URLDecoder.decode(table, "UTF-8");
            } catch (Exception ignored) {}
            try {
                idStr = URLDecoder.decode(idStr, "UTF-8");
            } catch (Exception ignored) {}
            try {
                long id = Long.parseLong(idStr);
                return handleDownloadById(session, table, id);
            } catch (Exception ignored) {}
        }
        // getUri() 已由 NanoHTTPD 解码一次，文件名不再二次解码（否则 + 变成空格、% 被误解）
        String fileName = remainder;
        
        FileTransferManager transferManager = FileTransferManager.getInstance(context);
        // The full remainder, slashes included, is used as the name to look up.
        TransferFile file = transferManager.findFileByName(fileName);
        
        if (file == null || !file.exists()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File not found");
        }

        // An entry found by name but backed by MediaStore is streamed through the content resolver
        // instead of as a File.
        if (file.getContentUriObject() != null && file.getSourceTable() != null && file.getSourceId() > 0) {
            return handleDownloadById(session, file.getSourceTable(), file.getSourceId());
        }
        File actualFile;
        long fileLength;
        String mimeType;
        // endPosition stays -1 until a Range header sets it; the clamping below raises it to
        // startPosition in the no-range case.
        long startPosition = 0;
        long endPosition = -1;
        boolean isRangeRequest = false;
        try {
            actualFile = file.getFile();
            if (actualFile == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File not found");
            }
            fileLength = actualFile.length();
            mimeType = file.getMimeType();
            if (mimeType == null || mimeType.isEmpty()) {
                mimeType = "application/octet-stream";
            }

            // Looks for both spellings of the header name; any failure simply treats the request
            // as having no range.
            String rangeHeader = null;
            try {
                Map<String, String> headers = session.getHeaders();
                if (headers != null) {
                    rangeHeader = headers.get("range");
                    if (rangeHeader == null) {
                        rangeHeader = headers.get("Range");
                    }
                }
            } catch (Exception ignored) {}

            // HEAD reports the full file length and headers without opening the file.
            if (Method.HEAD.equals(session.getMethod())) {
                Response response = newFixedLengthResponse(Response.Status.OK, mimeType, "");
                response.addHeader("Accept-Ranges", "bytes");
                response.addHeader("Content-Disposition", contentDisposition(fileName));
                response.addHeader("Content-Length", String.valueOf(fileLength));
                return response;
            }
            
            // For a 1000-byte file, "bytes=100-199" gives 100..199 and "bytes=500-" gives
            // 500..999, because the end defaults to the last byte. If one number fails to parse,
            // whichever value was parsed before it is kept.
            if (rangeHeader != null && rangeHeader.startsWith("bytes=")) {
                isRangeRequest = true;
                endPosition = (fileLength > 0) ? fileLength - 1 : 0;
                String range = rangeHeader.substring("bytes=".length()).trim();
                int dashIndex = range.indexOf('-');
                String startStr = dashIndex >= 0 ? range.substring(0, dashIndex).trim() : range.trim();
                String endStr = dashIndex >= 0 ? range.substring(dashIndex + 1).trim() : "";
                try {
                    if (!startStr.isEmpty()) {
                        startPosition = Long.parseLong(startStr);
                    }
                    if (!endStr.isEmpty()) {
                        endPosition = Long.parseLong(endStr);
                    }
                } catch (Exception ignored) {}
            }

            // Clamps the range. For a 1000-byte file, "bytes=900-5000" becomes 900..999, and
            // "bytes=950-900" becomes 950..950, a single byte.
            if (startPosition < 0) startPosition = 0;
            if (fileLength > 0 && endPosition >= fileLength) endPosition = fileLength - 1;
            if (endPosition < startPosition) endPosition = startPosition;
        } catch (IOException e) {
            Log.e(TAG, "Error reading file", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Error reading file");
        }

        if (isRangeRequest) {
            // For the 100..199 example this is 100 bytes; an empty file yields 0.
            long contentLength = (fileLength > 0) ? (endPosition - startPosition + 1) : 0;
            try {
                FileInputStream fis = new FileInputStream(actualFile);
                long skipped = 0;
                // skip may return fewer bytes than asked for, so it loops; it stops if skip
                // returns 0 or less so it cannot spin at end of file.
                while (skipped < startPosition) {
                    long skipCount = fis.skip(startPosition - skipped);
                    if (skipCount <= 0) break;
                    skipped += skipCount;
                }
                // Caps the stream at contentLength so bytes past endPosition are not sent.
                InputStream limitedStream = new LimitedInputStream(fis, contentLength);
                Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, limitedStream, contentLength);
                response.addHeader("Accept-Ranges", "bytes");
                response.addHeader("Content-Disposition", contentDisposition(fileName));
                // Written as "bytes start-end/total", for example "bytes 100-199/1000".
                response.addHeader("Content-Range", "bytes " + startPosition + "-" + endPosition + "/" + fileLength);
                response.addHeader("Content-Length", String.valueOf(contentLength));
                return response;
            } catch (IOException e) {
                Log.e(TAG, "Error reading file", e);
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Error reading file");
            }
        }

        // Without a Range header, the whole file is sent with 200 and its full length.
        try {
            FileInputStream fileInputStream = new FileInputStream(actualFile);
            Response response = newFixedLengthResponse(Response.Status.OK, mimeType, fileInputStream, fileLength);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Disposition", contentDisposition(fileName));
            response.addHeader("Content-Length", String.valueOf(fileLength));
            return response;
        } catch (IOException e) {
            Log.e(TAG, "Error reading file", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Error reading file");
        }
    }

    private Response handleDownloadById(IHTTPSession session, String table, long id) {
        // Maps the table name to a MediaStore collection; an unknown name gives 400.
        Uri collection = getCollectionForTable(table);
        if (collection == null) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "Invalid table");
        }
        // Appends the id to the collection URI, giving the single item's content URI.
        Uri itemUri = ContentUris.withAppendedId(collection, id);
        ContentResolver resolver = context.getContentResolver();
        // Defaults used when the query fails or lacks a column: the name "file", -1 meaning size
        // unknown, and no MIME type yet.
        String displayName = "file";
        long fileLength = -1;
        String mimeType = null;
        // Reads name, size and type in one query; query errors are logged and the defaults above
        // are kept.
        try (Cursor cursor = resolver.query(itemUri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                int mimeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                if (nameIndex >= 0) {
                    displayName = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0) {
                    fileLength = cursor.getLong(sizeIndex);
                }
                if (mimeIndex >= 0) {
                    mimeType = cursor.getString(mimeIndex);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Query MediaStore item failed: " + itemUri, e);
        }
        // Falls back first to the resolver's reported type and then to application/octet-stream.
        if (mimeType == null || mimeType.isEmpty()) {
            try {
                mimeType = resolver.getType(itemUri);
            } catch (Exception ignored) {}
        }
        if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "application/octet-stream";
        }

        String rangeHeader = null;
        try {
            Map<String, String> headers = session.getHeaders();
            if (headers != null) {
                rangeHeader = headers.get("range");
                if (rangeHeader == null) {
                    rangeHeader = headers.get("Range");
                }
            }
        } catch (Exception ignored) {}

        if (Method.HEAD.equals(session.getMethod())) {
            Response response = newFixedLengthResponse(Response.Status.OK, mimeType, "");
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Disposition", contentDisposition(displayName));
            // Content-Length is left out when the size is unknown.
            if (fileLength >= 0) {
                response.addHeader("Content-Length", String.valueOf(fileLength));
            }
            return response;
        }

        try {
            long startPosition = 0;
            // Defaults the end to the last byte; it is 0 when the size is 0 or unknown.
            long endPosition = (fileLength > 0) ? fileLength - 1 : 0;
            boolean isRangeRequest = false;
            // A range is honoured only when the size is known, because the end and Content-Range
            // total depend on it; with an unknown size the request gets a full 200 response.
            if (rangeHeader != null && rangeHeader.startsWith("bytes=") && fileLength >= 0) {
                isRangeRequest = true;
                String range = rangeHeader.substring("bytes=".length()).trim();
                int dashIndex = range.indexOf('-');
                String startStr = dashIndex >= 0 ? range.substring(0, dashIndex).trim() : range.trim();
                String endStr = dashIndex >= 0 ? range.substring(dashIndex + 1).trim() : "";
                try {
                    if (!startStr.isEmpty()) {
                        startPosition = Long.parseLong(startStr);
                    }
                    if (!endStr.isEmpty()) {
                        endPosition = Long.parseLong(endStr);
                    }
                } catch (Exception ignored) {}
            }
            if (isRangeRequest) {
                // Uses the same clamping as the File path, so "bytes=900-5000" on 1000 bytes
                // yields 900..999.
                if (startPosition < 0) startPosition = 0;
                if (fileLength > 0 && endPosition >= fileLength) endPosition = fileLength - 1;
                if (endPosition < startPosition) endPosition = startPosition;
                long contentLength = (fileLength > 0) ? (endPosition - startPosition + 1) : 0;
                // openInputStream may return null, which is answered with 404 rather than an empty
                // body.
                InputStream inputStream = resolver.openInputStream(itemUri);
                if (inputStream == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File not found");
                }
                long skipped = 0;
                while (skipped < startPosition) {
                    long skipCount = inputStream.skip(startPosition - skipped);
                    if (skipCount <= 0) break;
                    skipped += skipCount;
                }
                InputStream limitedStream = new LimitedInputStream(inputStream, contentLength);
                Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, limitedStream, contentLength);
                response.addHeader("Accept-Ranges", "bytes");
                response.addHeader("Content-Disposition", contentDisposition(displayName));
                response.addHeader("Content-Range", "bytes " + startPosition + "-" + endPosition + "/" + fileLength);
                response.addHeader("Content-Length", String.valueOf(contentLength));
                return response;
            }

            InputStream inputStream = resolver.openInputStream(itemUri);
            if (inputStream == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File not found");
            }
            Response response;
            // With a known size the body has a fixed length; otherwise chunked transfer encoding
            // is used because no length can be declared.
            if (fileLength >= 0) {
                response = newFixedLengthResponse(Response.Status.OK, mimeType, inputStream, fileLength);
                response.addHeader("Content-Length", String.valueOf(fileLength));
            } else {
                response = newChunkedResponse(Response.Status.OK, mimeType, inputStream);
            }
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Disposition", contentDisposition(displayName));
            return response;
        } catch (IOException e) {
            Log.e(TAG, "Error reading MediaStore item", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Error reading file");
        }
    }

    /**
     * Content-Disposition：响应头按 US-ASCII 写出，中文等文件名另以 RFC 5987 的 filename* 传递
     */
    private static String contentDisposition(String fileName) {
        // Example: "a b*.txt" is encoded by URLEncoder to "a+b*.txt", then rewritten to
        // "a%20b%2A.txt". The header becomes attachment; filename="a b*.txt";
        // filename*=UTF-8''a%20b%2A.txt.
        String encoded;
        try {
            encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20").replace("*", "%2A");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only keeps the
            // name unencoded as a fallback.
            encoded = fileName;
        }
        return "attachment; filename=\"" + fileName + "\"; filename*=UTF-8''" + encoded;
    }

    /**
     * 浏览器的 multipart 请求不带 charset，NanoHTTPD 会按 US-ASCII 读取文件名和字段，这里按 UTF-8 读取
     */
    private static void useUtf8Body(IHTTPSession session) {
        // Changes the session's own header map and must run before parseBody so the parser sees
        // the added charset. "multipart/form-data; boundary=x" becomes "multipart/form-data;
        // boundary=x; charset=UTF-8". A header that already names a charset is left as is.
        Map<String, String> headers = session.getHeaders();
        String contentType = headers.get("content-type");
        if (contentType != null && !contentType.toLowerCase(Locale.ROOT).contains("charset")) {
            headers.put("content-type", contentType + "; charset=UTF-8");
        }
    }

    /**
     * Passes through at most the given number of bytes from the wrapped stream; closing it closes
     * the wrapped stream too.
     */
    private static final class LimitedInputStream extends InputStream {
        private final InputStream in;
        private long remaining;

        LimitedInputStream(InputStream in, long limit) {
            this.in = in;
            this.remaining = limit;
        }

        @Override
        public int read() throws IOException {
            // Once the limit is used up it reports end of stream, even if the source has more
            // data.
            if (remaining <= 0) return -1;
            int result = in.read();
            if (result >= 0) remaining--;
            return result;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) return -1;
            // The min fits in an int because len is an int; with 100 bytes left and len 8192, only
            // 100 are requested.
            int toRead = (int) Math.min(len, remaining);
            int count = in.read(b, off, toRead);
            // A result of -1 or 0 leaves the remaining count unchanged.
            if (count > 0) remaining -= count;
            return count;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    /**
     * Keys are compared case-insensitively. "audio" and "audios" share a collection, and so do
     * "files" and "documents". From Android Q on, the primary external volume is named explicitly.
     */
    private Uri getCollectionForTable(String table) {
        if (table == null) return null;
        String key = table.toLowerCase(Locale.ROOT);
        boolean useExternalPrimary = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if ("images".equals(key)) {
            return useExternalPrimary ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("videos".equals(key)) {
            return useExternalPrimary ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audios".equals(key) || "audio".equals(key)) {
            return useExternalPrimary ? MediaStore.Audio.Media.getContentUri("external_primary") : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if ("files".equals(key) || "documents".equals(key)) {
            return useExternalPrimary ? MediaStore.Files.getContentUri("external_primary") : MediaStore.Files.getContentUri("external");
        }
        return null;
    }

    /**
     * 处理图标请求
     */
    private Response handleIconRequest(String uri) {
        // The path is ignored, so every /icon/ request gets the same SVG.
        return newFixedLengthResponse(Response.Status.OK, "image/svg+xml",
                "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 24 24\" fill=\"#4A90A4\"><path d=\"M14,2H6A2,2 0 0,0 4,4V20A2,2 0 0,0 6,22H18A2,2 0 0,0 20,20V8L14,2M18,20H6V4H13V9H18V20Z\"/></svg>");
    }

    /**
     * 处理文件上传请求
     */
    private Response handleUploadRequest(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            useUtf8Body(session);
            // parseBody writes each uploaded file part to a temporary file and stores its path
            // under the field name in files; for a file field, parms holds the file name the
            // client supplied under the same key.
            session.parseBody(files);
            
            Map<String, String> parms = session.getParms();
            String tempFilePath = files.get("file");
            String fileName = parms.get("file");
            
            // Without a "file" part there is nothing to import, so 400 is returned with a JSON
            // error.
            if (tempFilePath == null) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", 
                    "{\"success\":false,\"message\":\"No file uploaded\"}");
            }

            if (fileName == null || fileName.isEmpty()) {
                // Used when the client sends no file name.
                fileName = "uploaded_file";
            }

            File uploadedFile = new File(tempFilePath);
            FileTransferManager transferManager = FileTransferManager.getInstance(context);
            // The temporary file from parseBody is handed to FileTransferManager, which decides
            // where it ends up.
            TransferFile importedFile = transferManager.importUploadedFile(uploadedFile, fileName);
            
            Map<String, Object> result = new HashMap<>();
            result.put("success", true);
            result.put("message", "File uploaded successfully");
            // Gson serializes the imported TransferFile's fields into the response.
            result.put("file", importedFile);

            if (stateChangeListener != null) {
                stateChangeListener.onFileUploaded(importedFile);
            }
            
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", 
                gson.toJson(result));
                
        } catch (Exception e) {
            Log.e(TAG, "Error handling upload", e);
            Map<String, Object> result = new HashMap<>();
            result.put("success", false);
            result.put("message", e.getMessage());
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json; charset=utf-8", 
                gson.toJson(result));
        }
    }

    /**
     * 处理上传状态查询
     */
    private Response handleUploadStatusRequest(IHTTPSession session) {
        // Ids with no record get an empty list, and so does a fileId whose chunks were already
        // merged, because the merge removes its entry from the map.
        Map<String, String> parms = session.getParms();
        String fileId = parms.get("fileId");
        Map<String, Object> result = new HashMap<>();
        result.put("completedChunks", uploadedChunksMap.getOrDefault(fileId, new HashSet<>()));
        return newFixedLengthResponse(Response.Status.OK, "application/json", gson.toJson(result));
    }

    /**
     * 处理分片上传
     */
    private Response handleUploadChunkRequest(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            useUtf8Body(session);
            session.parseBody(files);
            Map<String, String> parms = session.getParms();

            String fileId = parms.get("fileId");
            String fileName = parms.get("fileName");
            // A missing or non-numeric chunkIndex or totalChunks throws and ends in the 500
            // branch.
            int chunkIndex = Integer.parseInt(parms.get("chunkIndex"));
            int totalChunks = Integer.parseInt(parms.get("totalChunks"));
            String tempPath = files.get("file");

            // fileId becomes a folder name, so separators and the names "." and ".." are rejected
            // to keep the folder directly under upload_chunks.
            if (tempPath == null || fileId == null || fileId.contains("/") || fileId.contains("\\")
                    || ".".equals(fileId) || "..".equals(fileId)) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"success\":false}");
            }

            // One folder per fileId holds that upload's chunks until the merge.
            File chunkDir = new File(context.getCacheDir(), "upload_chunks/" + fileId);
            if (!chunkDir.exists()) chunkDir.mkdirs();

            // Chunks are named by index, for example "3"; sending the same index again overwrites
            // the earlier copy.
            File chunkFile = new File(chunkDir, String.valueOf(chunkIndex));
            File tempFile = new File(tempPath);
            
            // The parsed temporary file is copied into the chunk folder and then deleted.
            copyFile(tempFile, chunkFile);
            tempFile.delete();

            // computeIfAbsent creates the set atomically, and CopyOnWriteArraySet allows
            // concurrent adds; a repeated index does not grow the set.
            Set<Integer> completed = uploadedChunksMap.computeIfAbsent(fileId, k -> new CopyOnWriteArraySet<>());
            completed.add(chunkIndex);

            // remove(key, value) succeeds for only one caller, so the merge runs once even if the
            // last two chunks finish together. With totalChunks 3, the request that brings the set
            // to {0,1,2} triggers it.
            if (completed.size() == totalChunks && uploadedChunksMap.remove(fileId, completed)) {
                mergeChunks(fileId, fileName, totalChunks);
            }

            return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"success\":true}");
        } catch (Exception e) {
            Log.e(TAG, "Error handling chunk upload", e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{\"success\":false}");
        }
    }

    /**
     * 合并分片
     */
    private void mergeChunks(String fileId, String fileName, int totalChunks) throws IOException {
        // The merged file is written to the cache folder as merged_ followed by the fileId.
        File chunkDir = new File(context.getCacheDir(), "upload_chunks/" + fileId);
        File mergedFile = new File(context.getCacheDir(), "merged_" + fileId);
        
        // Chunks are appended in index order 0..totalChunks-1; an index with no file is skipped,
        // and each chunk is deleted after it is copied.
        try (FileOutputStream fos = new FileOutputStream(mergedFile)) {
            for (int i = 0; i < totalChunks; i++) {
                File f = new File(chunkDir, String.valueOf(i));
                if (f.exists()) {
                    try (FileInputStream fis = new FileInputStream(f)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    f.delete();
                }
            }
        }
        
        // The merged file and the client-sent name are passed to the same import used by
        // single-request uploads, and then the listener is told.
        TransferFile importedFile = FileTransferManager.getInstance(context).importUploadedFile(mergedFile, fileName);
        if (stateChangeListener != null) {
            stateChangeListener.onFileUploaded(importedFile);
        }
        // Runs last because File.delete removes a folder only once it is empty.
        chunkDir.delete();
    }

    /**
     * 复制文件工具
     */
    private void copyFile(File src, File dst) throws IOException {
        // Copies in 8 KiB blocks; an existing destination is overwritten from the start.
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src));
             BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dst))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        }
    }

    /**
     * 获取设备局域网IP地址
     */
    public String getLocalIPAddress() {
        // Returns the first non-loopback IPv4 address in the order the system lists interfaces and
        // their addresses.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        String ip = address.getHostAddress();
                        if (ip != null && !ip.startsWith("127.")) {
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting IP address", e);
        }
        // Used when no such address exists or the lookup throws, so the URL is never built with a
        // null host.
        return "127.0.0.1";
    }

    /**
     * 生成HTML页面 - 从 assets 读取 HTML 文件
     */
    private String generateHtmlPage() {
        try {
            // Reads transfer.html from the app's assets into a buffer sized by available() and
            // decodes it as UTF-8.
            InputStream inputStream = context.getAssets().open("transfer.html");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Error reading HTML from assets", e);
            // If the asset cannot be read, a minimal page carrying the exception message is served
            // instead of failing the request.
            return "<!DOCTYPE html><html><body><h1>Service temporarily unavailable</h1><p>Error loading transfer page: " + e.getMessage() + "</p></body></html>";
        }
    }
}
