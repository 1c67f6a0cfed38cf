/*
 * Request body carrying the ids of download records to delete; the list reference is kept as
 * passed, not copied.
 */
package com.garrevan.Ysanalysis.data.model.request;

import java.util.List;

/**
 * File Description: 删除下载记录请求
 */
public class DeleteRecordRequest {

    private final List<Integer> ids;

    public DeleteRecordRequest(List<Integer> ids) {
        this.ids = ids;
    }

    public List<Integer> getIds() {
        return ids;
    }
}
