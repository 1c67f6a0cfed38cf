/*
 * Immutable value that pairs a kind of MediaStore permission step, either write or delete, with
 * the files it covers and the IntentSender that launches the system prompt.
 */
package com.garrevan.Ysanalysis.service;

import android.content.IntentSender;

import com.garrevan.Ysanalysis.data.model.TransferFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述文件操作需要的额外权限步骤。
 */
public class FileAccessRequest {

    public enum Type {
        /** 需要对 MediaStore 文件执行写入/覆盖的权限确认 */
        MEDIA_WRITE,
        /** 需要删除 MediaStore 文件的权限确认 */
        MEDIA_DELETE
    }

    private final Type type;
    private final List<TransferFile> files;
    private final IntentSender intentSender;

    public FileAccessRequest(Type type,
                             List<TransferFile> files,
                             IntentSender intentSender) {
        this.type = type;
        // The list is copied and wrapped as unmodifiable, so later changes to the caller's list
        // are not seen. A null files argument throws from the ArrayList constructor.
        this.files = Collections.unmodifiableList(new ArrayList<>(files));
        this.intentSender = intentSender;
    }

    public Type getType() {
        return type;
    }

    public List<TransferFile> getFiles() {
        return files;
    }

    public IntentSender getIntentSender() {
        return intentSender;
    }
}
