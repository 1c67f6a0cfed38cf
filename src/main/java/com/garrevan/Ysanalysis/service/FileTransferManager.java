/*
 * Manages a flat directory of transferred files inside the app's private files area, together with
 * the operations on them. Content-Uri imports, handed-over temp files and zip archives all go
 * through newStoreFile. That method sanitizes the name, adds a numbered suffix on clashes and
 * creates the empty file before it is filled; on failure the partial file is deleted. Listing
 * builds TransferFile objects from that directory, newest first. Rename, delete, text read/write
 * and gallery export act on the backing File, or on the item's content Uri when there is no File.
 * A SecurityException on a Uri becomes a FileActionResult carrying a system consent request.
 */
package com.garrevan.Ysanalysis.service;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.garrevan.Ysanalysis.data.model.TextFileContent;
import com.garrevan.Ysanalysis.data.model.TransferFile;
import com.garrevan.Ysanalysis.data.model.enums.FileCategory;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.garrevan.Ysanalysis.utils.TextFileEditorSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 传输文件仓库：导入、接收、下载的文件都保存在应用存储（files/transfer）中；
 * 对带 content Uri 的 MediaStore 条目，无权限时返回系统授权请求（FileAccessRequest）。
 */
public class FileTransferManager {

    private static final String TAG = "FileTransferManager";
    /**
     * Subdirectory of the app's internal files dir that holds every stored file; newStoreFile
     * creates it on first use.
     */
    private static final String STORE_DIR = "transfer";
    /**
     * Folder placed under Pictures or Movies for gallery exports.
     */
    private static final String GALLERY_FOLDER = "好存光影";
    /**
     * Extensions treated as editable text even when no text MIME type is known.
     */
    private static final Set<String> TEXT_EXTENSIONS = new HashSet<>(Arrays.asList(
            "txt", "md", "log", "json", "xml", "csv", "srt", "ass", "ssa", "vtt", "lrc",
            "ini", "conf", "yaml", "yml", "properties", "html", "htm", "css", "js"));

    /**
     * Process-wide instance: init always replaces it, while getInstance creates it only if none
     * exists yet.
     */
    private static FileTransferManager instance;

    private final Context context;
    private final File storeDir;

    private FileTransferManager(Context context) {
        // Keeps the application context, so the long-lived singleton never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.storeDir = new File(this.context.getFilesDir(), STORE_DIR);
    }

    /**
     * 由 App 启动时调用，绑定当前应用
     */
    public static synchronized void init(Context context) {
        instance = new FileTransferManager(context);
    }

    public static synchronized FileTransferManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileTransferManager(context);
        }
        return instance;
    }

    // ==================== 列表 ====================

    public List<TransferFile> getAllFiles() {
        List<TransferFile> result = new ArrayList<>();
        // Dot-files are excluded, which also hides the temporary files saveTextFile writes while
        // saving.
        File[] files = storeDir.listFiles(f -> f.isFile() && !f.getName().startsWith("."));
        // listFiles returns null when the directory does not exist yet or cannot be read; this
        // yields an empty list.
        if (files == null) {
            return result;
        }
        // Sorted by modification time, newest first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            result.add(toTransferFile(file));
        }
        return result;
    }

    /**
     * Filters the full listing, so each call rescans the directory.
     */
    public List<TransferFile> getFiles(FileCategory category) {
        List<TransferFile> result = new ArrayList<>();
        for (TransferFile file : getAllFiles()) {
            if (file.getCategory() == category) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match against stored file names only; returns null when nothing
     * matches.
     */
    public TransferFile findFileByName(String name) {
        for (TransferFile file : getAllFiles()) {
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    // ==================== 导入 / 接收 ====================

    public TransferFile importFile(Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String name = queryDisplayName(uri);
        // When the display name has no extension, one is taken from the provider's MIME type, e.g.
        // "photo" with type image/jpeg becomes "photo.jpg".
        if (TransferFile.extensionOf(name).isEmpty()) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            if (ext != null) {
                name = name + "." + ext;
            }
        }
        // The target is created empty before copying, so a concurrent import cannot pick the same
        // name.
        File target = newStoreFile(name);
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // openInputStream can return null; treating that as not found lets the catch below
            // delete the empty target.
            if (in == null) {
                throw new FileNotFoundException("无法读取: " + uri);
            }
            copy(in, out);
        } catch (IOException | RuntimeException e) {
            // The partial file is removed, and runtime errors from the provider are wrapped so
            // callers handle only IOException.
            target.delete();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        LogUtils.d(TAG, "导入文件: " + target.getName());
        return toTransferFile(target);
    }

    /**
     * Imports each Uri independently, and failures are logged and skipped. The result keeps input
     * order but can be shorter than the input.
     */
    public List<TransferFile> importFiles(List<Uri> uris) {
        List<TransferFile> imported = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                imported.add(importFile(uri));
            } catch (IOException e) {
                LogUtils.e(TAG, "导入失败: " + uri, e);
            }
        }
        return imported;
    }

    /**
     * 接管上传或下载得到的临时文件，以原文件名存入仓库
     */
    public TransferFile importUploadedFile(File source, String originalFileName) throws IOException {
        File target = newStoreFile(originalFileName);
        // A rename is used when it succeeds; otherwise the content is copied and the source is
        // deleted afterwards.
        if (!source.renameTo(target)) {
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            source.delete();
        }
        LogUtils.d(TAG, "接收文件: " + target.getName());
        return toTransferFile(target);
    }

    /**
     * 把所选文件打包为 zip 存入仓库，失败返回 null
     */
    public TransferFile compressFiles(List<TransferFile> files) {
        // The timestamp has second resolution; two archives made in the same second get a numbered
        // suffix from newStoreFile.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File archive;
        try {
            archive = newStoreFile("archive_" + stamp + ".zip");
        } catch (IOException e) {
            LogUtils.e(TAG, "压缩失败", e);
            return null;
        }
        // Tracks the entry names already written, since ZipOutputStream rejects duplicate entry
        // names.
        Set<String> entryNames = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (TransferFile file : files) {
                String entryName = file.getName();
                // Repeated names are numbered: a second a.txt becomes a (1).txt, and a third fails
                // on a.txt and a (1).txt and becomes a (2).txt.
                for (int i = 1; !entryNames.add(entryName); i++) {
                    entryName = numberedName(file.getName(), i);
                }
                zip.putNextEntry(new ZipEntry(entryName));
                // Each input is closed before the next entry; any read failure aborts the whole
                // archive.
                try (InputStream in = openInput(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "压缩失败", e);
            // The partial archive is deleted, and null signals the failure.
            archive.delete();
            return null;
        }
        return toTransferFile(archive);
    }

    // ==================== 重命名 / 删除 / 保存到相册 ====================

    public FileActionResult renameFile(TransferFile file, String newNameWithoutExtension) {
        String extension = file.getFileExtension();
        // Keeps the current extension and replaces only the sanitized base name, e.g. notes.txt
        // renamed with "draft" gives draft.txt, and an empty base gives file.txt.
        String newName = sanitize(newNameWithoutExtension) + (extension.isEmpty() ? "" : "." + extension);
        File physical = file.getFile();
        if (physical != null) {
            File target = new File(physical.getParentFile(), newName);
            // Renaming to the current name counts as success without touching the disk.
            if (target.equals(physical)) {
                return FileActionResult.success();
            }
            // An existing target name is refused rather than numbered, unlike imports.
            if (target.exists()) {
                return FileActionResult.failed("已存在同名文件");
            }
            return physical.renameTo(target) ? FileActionResult.success() : FileActionResult.failed("重命名失败");
        }
        // Without a backing File, the MediaStore display name is updated through the Uri.
        Uri uri = file.getContentUriObject();
        if (uri == null) {
            return FileActionResult.failed("重命名失败");
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
            return context.getContentResolver().update(uri, values, null, null) > 0
                    ? FileActionResult.success() : FileActionResult.failed("重命名失败");
        } catch (SecurityException e) {
            // A SecurityException when editing media becomes a consent request if one can be
            // built.
            return accessRequired(FileAccessRequest.Type.MEDIA_WRITE, file, e);
        }
    }

    public FileActionResult deleteFile(TransferFile file) {
        File physical = file.getFile();
        if (physical != null) {
            // A file that is already gone also counts as deleted.
            return physical.delete() || !physical.exists() ? FileActionResult.success() : FileActionResult.failed("删除失败");
        }
        Uri uri = file.getContentUriObject();
        if (uri == null) {
            return FileActionResult.failed("删除失败");
        }
        try {
            context.getContentResolver().delete(uri, null, null);
            return FileActionResult.success();
        } catch (SecurityException e) {
            return accessRequired(FileAccessRequest.Type.MEDIA_DELETE, file, e);
        }
    }

    /**
     * 把图片/视频复制到系统相册（Pictures 或 Movies 下的应用目录）
     */
    public FileActionResult saveToGallery(TransferFile file) {
        FileCategory category = file.getCategory();
        // Only images and videos are accepted, matching the two MediaStore collections used below.
        if (category != FileCategory.IMAGES && category != FileCategory.VIDEOS) {
            return FileActionResult.failed("仅支持保存图片和视频");
        }
        boolean video = category == FileCategory.VIDEOS;
        String relativePath = (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/" + GALLERY_FOLDER;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        Uri collection;
        try {
            values.put(MediaStore.MediaColumns.MIME_TYPE, file.getMimeType());
            // From API 29 the item goes under the relative path and stays pending, hidden from
            // other apps until the copy finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                collection = video ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                        : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                // Before API 29 an absolute DATA path is given, so the folder is created and a
                // free numbered name is picked on disk.
                File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
                dir.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, uniqueFile(dir, file.getName()).getAbsolutePath());
                collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
        } catch (IOException e) {
            return FileActionResult.failed("保存失败");
        }
        Uri item = resolver.insert(collection, values);
        // insert returns null when the provider refuses the row.
        if (item == null) {
            return FileActionResult.failed("保存失败");
        }
        try (InputStream in = openInput(file); OutputStream out = resolver.openOutputStream(item)) {
            if (out == null) {
                throw new FileNotFoundException(item.toString());
            }
            copy(in, out);
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "保存到相册失败: " + file.getName(), e);
            // The half-written row is deleted so no broken item stays in the gallery.
            resolver.delete(item, null, null);
            return FileActionResult.failed("保存失败");
        }
        // Clearing IS_PENDING publishes the finished item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(item, done, null, null);
        }
        return FileActionResult.success();
    }

    /**
     * Batch delete consent for the given files; null below Android 11 or when no file has a
     * content Uri.
     */
    public FileAccessRequest createMediaDeleteAccessRequest(List<TransferFile> files) {
        return createMediaRequest(FileAccessRequest.Type.MEDIA_DELETE, files);
    }

    /**
     * Batch write consent for the given files; null under the same conditions as the delete
     * request.
     */
    public FileAccessRequest createMediaWriteAccessRequest(List<TransferFile> files) {
        return createMediaRequest(FileAccessRequest.Type.MEDIA_WRITE, files);
    }

    private FileActionResult accessRequired(FileAccessRequest.Type type, TransferFile file, SecurityException e) {
        FileAccessRequest request = createMediaRequest(type, java.util.Collections.singletonList(file));
        // If no batch request is possible, Android 10 falls back to the single-item action carried
        // by RecoverableSecurityException; otherwise the result is a permission failure.
        if (request == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
            IntentSender sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
            request = new FileAccessRequest(type, java.util.Collections.singletonList(file), sender);
        }
        return request != null ? FileActionResult.accessRequired(request) : FileActionResult.failed("没有权限操作该文件");
    }

    /**
     * 系统的批量写入/删除确认（Android 11+）；删除确认由系统在用户同意后直接执行
     */
    private FileAccessRequest createMediaRequest(FileAccessRequest.Type type, List<TransferFile> files) {
        // createDeleteRequest and createWriteRequest exist only from API 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        for (TransferFile file : files) {
            // Only items with a content Uri go into the system request, though the full list is
            // stored in the FileAccessRequest.
            if (file.getContentUriObject() != null) {
                uris.add(file.getContentUriObject());
            }
        }
        if (uris.isEmpty()) {
            return null;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            PendingIntent intent = type == FileAccessRequest.Type.MEDIA_DELETE
                    ? MediaStore.createDeleteRequest(resolver, uris)
                    : MediaStore.createWriteRequest(resolver, uris);
            return new FileAccessRequest(type, files, intent.getIntentSender());
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "创建授权请求失败", e);
            return null;
        }
    }

    // ==================== 文本文件 ====================

    public boolean isEditableTextFile(TransferFile file) {
        if (file == null) {
            return false;
        }
        String mime = file.getMimeTypeValue();
        return TEXT_EXTENSIONS.contains(file.getFileExtension()) || (mime != null && mime.startsWith("text/"));
    }

    public TextFileContent readTextFile(TransferFile file) throws TextFileOperationException {
        byte[] bytes;
        // The whole content is read into memory before the size check.
        try (InputStream in = openInput(file)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(in, buffer);
            bytes = buffer.toByteArray();
        } catch (FileNotFoundException e) {
            throw new TextFileOperationException("文件不存在或已被删除", e);
        } catch (IOException | SecurityException e) {
            throw new TextFileOperationException("读取文件失败，请稍后重试", e);
        }
        // Oversized files are rejected after reading.
        if (!TextFileEditorSupport.isWithinSizeLimit(bytes.length)) {
            throw new TextFileOperationException("文件超过 2 MB，暂不支持内置编辑", null);
        }
        // A UTF-8 byte-order mark is stripped from the decoded text.
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            return new TextFileContent(new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8), "UTF-8");
        }
        // Either UTF-16 byte-order mark selects UTF-16, whose decoder takes the byte order from
        // the mark and drops it.
        if (bytes.length >= 2 && ((bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF
                || (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE)) {
            return new TextFileContent(new String(bytes, StandardCharsets.UTF_16), "UTF-16");
        }
        try {
            // A strict decoder throws on malformed bytes instead of inserting replacement
            // characters, which is what triggers the GBK fallback.
            String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            return new TextFileContent(text, "UTF-8");
        } catch (CharacterCodingException e) {
            // 非 UTF-8 的中文文本多为 GBK
            return new TextFileContent(new String(bytes, Charset.forName("GBK")), "GBK");
        }
    }

    public void saveTextFile(TransferFile file, String content, String charsetName) throws TextFileOperationException {
        Charset charset;
        try {
            // An empty or unknown charset name falls back to UTF-8.
            charset = Charset.forName(TextUtils.isEmpty(charsetName) ? "UTF-8" : charsetName);
        } catch (RuntimeException e) {
            charset = StandardCharsets.UTF_8;
        }
        // Null content saves an empty file.
        byte[] bytes = (content == null ? "" : content).getBytes(charset);
        try {
            File physical = file.getFile();
            if (physical != null) {
                // Writes to a hidden sibling temp file and renames it over the original, so a
                // failed write leaves the original intact; the dot prefix keeps the temp file out
                // of getAllFiles.
                File temp = new File(physical.getParentFile(), "." + physical.getName() + ".tmp");
                try (OutputStream out = new FileOutputStream(temp)) {
                    out.write(bytes);
                }
                if (!temp.renameTo(physical)) {
                    temp.delete();
                    throw new IOException("无法替换文件");
                }
                return;
            }
            Uri uri = file.getContentUriObject();
            if (uri == null) {
                throw new FileNotFoundException("文件信息不完整");
            }
            // Mode "wt" truncates, so shorter new text leaves no trailing old bytes.
            try (OutputStream out = context.getContentResolver().openOutputStream(uri, "wt")) {
                if (out == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                out.write(bytes);
            }
        } catch (SecurityException e) {
            throw new TextFileOperationException("没有权限修改该文件", e);
        } catch (IOException e) {
            throw new TextFileOperationException("保存文件失败，请稍后重试", e);
        }
    }

    // ==================== 内部工具 ====================

    private InputStream openInput(TransferFile file) throws IOException {
        // Prefers the backing File; otherwise it opens the content Uri, and a missing Uri or a
        // null stream both end in FileNotFoundException.
        File physical = file.getFile();
        if (physical != null) {
            return new FileInputStream(physical);
        }
        Uri uri = file.getContentUriObject();
        InputStream in = uri == null ? null : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("无法读取文件: " + file.getName());
        }
        return in;
    }

    private TransferFile toTransferFile(File file) {
        TransferFile transferFile = new TransferFile();
        // The id is derived from the absolute path, so it changes when the file is renamed.
        transferFile.setId("file:" + file.getAbsolutePath());
        transferFile.setName(file.getName());
        transferFile.setFilePath(file.getAbsolutePath());
        transferFile.setFileExtension(TransferFile.extensionOf(file.getName()));
        // The MIME type comes only from the extension; an unknown extension leaves it null.
        transferFile.setMimeTypeValue(MimeTypeMap.getSingleton().getMimeTypeFromExtension(transferFile.getFileExtension()));
        transferFile.setSize(file.length());
        // The modification time stands in as the creation date.
        transferFile.setCreatedAt(new Date(file.lastModified()));
        return transferFile;
    }

    private String queryDisplayName(Uri uri) {
        String name = null;
        // Only content Uris are queried for a display name; other schemes go straight to the last
        // path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // Query errors are logged and fall through to the path-segment fallback.
                LogUtils.w(TAG, "查询文件名失败: " + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // As a last resort the name is file_ plus the current milliseconds, with no extension.
        return TextUtils.isEmpty(name) ? "file_" + System.currentTimeMillis() : name;
    }

    /**
     * Synchronized so that the existence check in uniqueFile and createNewFile act as one step for
     * callers in this process.
     */
    private synchronized File newStoreFile(String name) throws IOException {
        if (!storeDir.isDirectory() && !storeDir.mkdirs()) {
            throw new IOException("无法创建目录: " + storeDir);
        }
        File file = uniqueFile(storeDir, sanitize(name));
        // createNewFile returns false if the name appeared in between, which raises an error
        // instead of overwriting.
        if (!file.createNewFile()) {
            throw new IOException("无法创建文件: " + file);
        }
        return file;
    }

    /** 同名时追加序号：a.txt → a (1).txt */
    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        // Tries a (1).txt, a (2).txt and so on until a name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, numberedName(name, i));
        }
        return file;
    }

    private static String numberedName(String name, int number) {
        // dot > 0 keeps a leading-dot name whole: ".env" becomes ".env (1)", while "a.tar.gz"
        // becomes "a.tar (1).gz".
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) + " (" + number + ")" + name.substring(dot) : name + " (" + number + ")";
    }

    private static String sanitize(String name) {
        // File.getName drops any directory part, e.g. "../x/y.txt" becomes "y.txt", and characters
        // not allowed in Windows file names become underscores, e.g. "a:b.txt" becomes "a_b.txt".
        String clean = name == null ? "" : new File(name.trim()).getName().replaceAll("[\\\\/:*?\"<>|]", "_");
        // An empty or dot-leading result gets a "file" prefix, e.g. ".hidden" becomes
        // "file.hidden", so stored files are never hidden from listing.
        return clean.isEmpty() || clean.startsWith(".") ? "file" + clean : clean;
    }

    /**
     * Copies with an 8 KB buffer until end of stream; neither stream is closed here, which leaves
     * that to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
