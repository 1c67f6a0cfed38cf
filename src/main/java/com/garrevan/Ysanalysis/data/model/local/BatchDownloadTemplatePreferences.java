/*
 * Process-wide singleton that keeps a single BatchDownloadTemplate as Gson JSON in its own
 * SharedPreferences file. init creates the instance once and rebinds prefs on every call;
 * getInstance throws until init has run. loadTemplate always returns a template with a non-null
 * mode, falling back to defaults when nothing usable is stored.
 */
package com.garrevan.Ysanalysis.data.model.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevan.Ysanalysis.data.model.BatchDownloadTemplate;
import com.garrevan.Ysanalysis.utils.LogUtils;
import com.google.gson.Gson;

/**
 * File Description: 批量下载模板的本地保存（单例，由 Application 初始化）
 */
public final class BatchDownloadTemplatePreferences {

    private static final String TAG = "BatchDownloadTemplatePreferences";
    private static final String PREFS_NAME = "batch_download_template";
    private static final String KEY_TEMPLATE = "template";

    /**
     * Volatile so that getInstance, which is not synchronized, sees an instance published by init
     * on another thread.
     */
    private static volatile BatchDownloadTemplatePreferences instance;

    /**
     * Volatile because a later init can replace it after the instance has already been handed out.
     */
    private volatile SharedPreferences prefs;
    private final Gson gson = new Gson();

    private BatchDownloadTemplatePreferences() {
    }

    /**
     * 由 Application 调用，绑定应用的 SharedPreferences（实例保持不变，已持有它的对象继续可用）
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new BatchDownloadTemplatePreferences();
        }
        // Runs even when the instance already exists, so a repeated init swaps in the new prefs
        // while object identity stays the same.
        instance.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static BatchDownloadTemplatePreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BatchDownloadTemplatePreferences 未初始化");
        }
        return instance;
    }

    /**
     * 读取模板，未保存或无法解析时返回默认模板
     */
    public BatchDownloadTemplate loadTemplate() {
        // Three cases end in the default template: no stored key, JSON that fails to parse (logged
        // as a warning), and JSON that parses to null, such as the text "null".
        String json = prefs.getString(KEY_TEMPLATE, null);
        BatchDownloadTemplate template = null;
        if (json != null) {
            try {
                template = gson.fromJson(json, BatchDownloadTemplate.class);
            } catch (Exception e) {
                LogUtils.w(TAG, "模板解析失败: " + e.getMessage());
            }
        }
        if (template == null) {
            template = new BatchDownloadTemplate();
        }
        // Gson assigns a JSON null to the field, and an unrecognised enum name also reads as null,
        // so either would otherwise reach callers.
        if (template.mode == null) {
            template.mode = BatchDownloadTemplate.Mode.AUTO;
        }
        return template;
    }

    public void saveTemplate(BatchDownloadTemplate template) {
        // Written with apply, so the write finishes in the background. A null template is stored
        // as "null" and loads back as the default.
        prefs.edit().putString(KEY_TEMPLATE, gson.toJson(template)).apply();
    }
}
