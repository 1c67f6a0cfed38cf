/*
 * Reads facts about a content Uri through the ContentResolver (display name, size, relative path,
 * _data path and MIME type) and can copy its bytes into a file under the app cache. uriToFile
 * passes the name from getFileName to copyToCache, and makes up a timestamped name when none is
 * found. Before querying, getRelativePath and getPath pass document Uris through getMediaStoreUri.
 * That way image, video and audio documents are queried against their MediaStore collection, and
 * any other Uri is queried as given. Failures these methods catch are logged with TAG and returned
 * as null, 0 or false rather than rethrown.
 */
package com.garrevan.Ysanalysis.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Uri工具类
 * 用于将Uri转换为File对象及读取Uri相关信息
 */
public class UriUtils {
    
    private static final String TAG = "UriUtils";
    
    /**
     * 将Uri转换为File对象（复制到缓存目录）
     * @param context 上下文
     * @param uri 文件Uri
     * @return File对象，如果失败返回null
     */
    public static File uriToFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        
        // A null name means neither the provider's DISPLAY_NAME nor the Uri path gave one. The
        // fallback is "temp_" followed by the current time in milliseconds.
        try {
            // 通过内容解析器复制到临时文件
            String fileName = getFileName(context, uri);
            if (fileName == null) {
                fileName = "temp_" + System.currentTimeMillis();
            }
            
            File tempFile = copyToCache(context, uri, fileName);
            return tempFile;
            
        } catch (Exception e) {
            LogUtils.e(TAG, "Uri转File失败: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 从Uri获取文件名
     * @param context 上下文
     * @param uri 文件Uri
     * @return 文件名，如果失败返回null
     */
    public static String getFileName(Context context, Uri uri) {
        // Queries every column of the Uri and reads DISPLAY_NAME from the first row only. The
        // finally block closes the cursor even when reading the row throws.
        String fileName = null;
        
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex != -1) {
                            fileName = cursor.getString(nameIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "获取文件名失败: " + e.getMessage(), e);
        }
        
        // This fallback runs when the query failed, returned no row, lacked the column or held a
        // null name. It takes the text after the last '/', so the path /external/images/media/42
        // yields 42. A path with no '/' leaves the result null.
        if (fileName == null) {
            // 从Uri路径中提取文件名
            String path = uri.getPath();
            if (path != null) {
                int separatorIndex = path.lastIndexOf('/');
                if (separatorIndex != -1) {
                    fileName = path.substring(separatorIndex + 1);
                }
            }
        }
        
        return fileName;
    }
    
    /**
     * 从Uri获取相对路径
     * 读取MediaStore.MediaColumns.RELATIVE_PATH（仅Android 10+）
     * 文档Uri会先转换为对应的MediaStore Uri再查询
     * 
     * @param context 上下文
     * @param uri 文件Uri
     * @return 相对路径（去掉末尾的 /），如果失败返回null
     */
    public static String getRelativePath(Context context, Uri uri) {
        // RELATIVE_PATH 列仅在 Android 10 (API 29) 及以上版本可用
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        
        if (uri == null) {
            return null;
        }
        
        // 尝试从 MediaStore 获取相对路径
        Uri mediaStoreUri = getMediaStoreUri(context, uri);
        // A null here means the Uri is not a document Uri, or its type is not image, video or
        // audio. In that case the original Uri is queried directly for RELATIVE_PATH.
        if (mediaStoreUri == null) {
            mediaStoreUri = uri;
        }
        
        String relativePath = null;
        
        // The query asks only for RELATIVE_PATH. The result stays null if the provider returns no
        // row, lacks the column or throws.
        try {
            Cursor cursor = context.getContentResolver().query(
                mediaStoreUri,
                new String[]{MediaStore.MediaColumns.RELATIVE_PATH},
                null,
                null,
                null
            );
            
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
                        if (pathIndex != -1) {
                            relativePath = cursor.getString(pathIndex);
                            
                            // 去掉路径末尾的 /
                            if (relativePath != null && relativePath.endsWith("/")) {
                                // Only one trailing slash is removed. For example, DCIM/Camera/
                                // becomes DCIM/Camera.
                                relativePath = relativePath.substring(0, relativePath.length() - 1);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "获取相对路径失败: " + e.getMessage(), e);
        }
        
        return relativePath;
    }
    
    /**
     * 从DocumentsContract Uri获取MediaStore Uri
     * 
     * @param context 上下文
     * @param documentUri 文档Uri
     * @return MediaStore Uri，如果失败返回null
     */
    private static Uri getMediaStoreUri(Context context, Uri documentUri) {
        // The document id is split on ':' into a type and a numeric row id. For example, image:42
        // becomes the external Images collection with 42 appended. Parts after the second are
        // ignored. A non-document Uri, an id without ':' or any other type returns null, and
        // callers then fall back to the original Uri.
        if (DocumentsContract.isDocumentUri(context, documentUri)) {
            String docId = DocumentsContract.getDocumentId(documentUri);
            String[] split = docId.split(":");
            
            if (split.length >= 2) {
                String type = split[0];
                String id = split[1];
                
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                
                if (contentUri != null) {
                    return ContentUris.withAppendedId(contentUri, Long.parseLong(id));
                }
            }
        }
        
        return null;
    }
    
    /**
     * 获取文件大小
     * @param context 上下文
     * @param uri 文件Uri
     * @return 文件大小（字节），如果失败返回0
     */
    public static long getFileSize(Context context, Uri uri) {
        // Zero is both the starting value and the failure value. An empty file, a provider without
        // a SIZE column and a failed query all return 0.
        long size = 0;
        
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (sizeIndex != -1) {
                            size = cursor.getLong(sizeIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "获取文件大小失败: " + e.getMessage(), e);
        }
        
        return size;
    }
    
    /**
     * 获取文件路径（尝试从Uri中提取）
     * @param context 上下文
     * @param uri 文件Uri
     * @return 文件路径，如果失败返回null
     */
    public static String getPath(Context context, Uri uri) {
        // Works the same way as getRelativePath, but reads the _data column and has no
        // platform-version check. It gives null when there is no row, no column or the query
        // throws.
        if (uri == null) {
            return null;
        }
        
        // 文档Uri先转换为对应的MediaStore Uri
        Uri mediaStoreUri = getMediaStoreUri(context, uri);
        if (mediaStoreUri == null) {
            mediaStoreUri = uri;
        }
        
        String path = null;
        
        // 尝试从 MediaStore 获取文件路径（_data 列）
        try {
            Cursor cursor = context.getContentResolver().query(
                mediaStoreUri,
                new String[]{MediaStore.MediaColumns.DATA},
                null,
                null,
                null
            );
            
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        if (dataIndex != -1) {
                            path = cursor.getString(dataIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "获取绝对路径失败: " + e.getMessage(), e);
        }
        
        return path;
    }
    
    /**
     * 复制文件到缓存目录
     * @param context 上下文
     * @param uri 文件Uri
     * @param fileName 文件名
     * @return 缓存文件，如果失败返回null
     */
    public static File copyToCache(Context context, Uri uri, String fileName) {
        try {
            // 创建缓存目录
            File cacheDir = new File(context.getCacheDir(), "media_temp");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            
            // 创建目标文件（只取名称部分，防止路径穿越到缓存目录之外）
            File targetFile = new File(cacheDir, new File(fileName).getName());
            
            // 打开输入流并创建输出流
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                // openInputStream can return null, for example when the provider has nothing to
                // open. In that case null is returned, and try-with-resources still closes the
                // output stream.
                if (inputStream != null) {
                // Copies in chunks of at most 8192 bytes until read returns -1. For example, a
                // 20000-byte stream can take reads of 8192, 8192 and 3616 bytes.
                byte[] buffer = new byte[8192];
                int bytesRead;
                
                // 复制数据
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                
                outputStream.flush();
                } else {
                    LogUtils.e(TAG, "无法打开输入流");
                    return null;
                }
            }
            
            // Reached only after both streams are closed, so the returned file holds the whole
            // stream.
            LogUtils.d(TAG, "文件复制成功: " + targetFile.getAbsolutePath());
            return targetFile;
            
        } catch (Exception e) {
            LogUtils.e(TAG, "复制文件到缓存失败: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 获取文件的MIME类型
     * @param context 上下文
     * @param uri 文件Uri
     * @return MIME类型，如果失败返回null
     */
    public static String getMimeType(Context context, Uri uri) {
        try {
            // Returns the provider's own MIME type without reading the content. This can be null
            // for a Uri the provider does not recognise.
            return context.getContentResolver().getType(uri);
        } catch (Exception e) {
            LogUtils.e(TAG, "获取MIME类型失败: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 检查Uri是否有效
     * @param context 上下文
     * @param uri 文件Uri
     * @return true表示有效，false表示无效
     */
    public static boolean isValidUri(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        
        try {
            // A Uri counts as valid here only if its provider reports a MIME type. The content
            // itself is never opened.
            String type = context.getContentResolver().getType(uri);
            return type != null;
        } catch (Exception e) {
            LogUtils.e(TAG, "检查Uri有效性失败: " + e.getMessage(), e);
            return false;
        }
    }
}
