/*
 * Picks the storage permission set for the running Android version, then checks it or requests it
 * from a Fragment or an Activity. A check passes only when every permission in the set is granted,
 * and handlePermissionResult applies the same all-or-nothing rule to a grant array.
 */
package com.garrevan.Ysanalysis.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * 存储（媒体）权限：Android 13+ 读取图片/视频/音频，以下读取外部存储，Android 10 以下另需写入
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    private static String[] storagePermissions() {
        // API 33 and up asks for the three media permissions, API 28 and below also asks for write
        // access, and 29 to 32 ask for read access only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasStoragePermission(Context context) {
        for (String permission : storagePermissions()) {
            // One missing permission makes the whole check fail, e.g. on API 33, images and video
            // granted without audio returns false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 由 Fragment 申请，结果回到 Fragment.onRequestPermissionsResult
     */
    public static void requestStoragePermission(Fragment fragment, int requestCode) {
        // The Fragment form delivers the result to the fragment, while the Activity form delivers
        // it to the activity's callback.
        fragment.requestPermissions(storagePermissions(), requestCode);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, storagePermissions(), requestCode);
    }

    /**
     * 是否全部授予
     */
    public static boolean handlePermissionResult(int[] grantResults) {
        // A null or empty array counts as not granted; Android delivers an empty array when the
        // request was interrupted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
