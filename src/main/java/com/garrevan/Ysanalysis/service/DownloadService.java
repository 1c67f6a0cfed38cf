/*
 * Keeps the process in the foreground while a download runs by posting an ongoing, low-importance
 * notification. Callers wrap a download in the static startService and stopService helpers. Each
 * start command re-creates the channel and re-enters the foreground with the same notification id,
 * so repeated starts update a single notification.
 */
package com.garrevan.Ysanalysis.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.garrevan.Ysanalysis.R;
import com.garrevan.Ysanalysis.utils.LogUtils;

/**
 * 下载前台服务：下载进行期间保持进程在前台，显示“正在下载”通知
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    private static final String CHANNEL_ID = "download";
    /**
     * Fixed id, so every startForeground call replaces the same notification instead of stacking
     * new ones.
     */
    private static final int NOTIFICATION_ID = 2001;

    public static void startService(Context context) {
        // 下载由前台页面发起，普通启动即可；服务启动后自行转为前台。
        // （不用 startForegroundService：短下载可能在服务调用 startForeground 之前就已 stopService）
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (Exception e) {
            // A failed start is logged and swallowed, so callers never get an exception from here.
            LogUtils.w(TAG, "启动下载服务失败: " + e.getMessage());
        }
    }

    public static void stopService(Context context) {
        // Stopping the service also removes its foreground notification.
        context.stopService(new Intent(context, DownloadService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and creating one whose id already exists does not add a
        // second channel, so doing it on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.download_notification_title))
                .setOngoing(true)
                .build();
        // From API 29 the three-argument form declares the data-sync foreground type; older
        // versions take only the id and the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // Not sticky: the system does not recreate the service after killing the process.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start and stop.
        return null;
    }
}
