/*
 * Immutable outcome of a file operation, created only through three static factories. Each factory
 * fills one state: success with no extras, failure with a message, or an access-required state
 * carrying a FileAccessRequest.
 */
package com.garrevan.Ysanalysis.service;

/**
 * 文件操作结果封装，包含状态、提示以及可选的权限请求。
 */
public class FileActionResult {

    public enum Status {
        SUCCESS,
        FAILED,
        ACCESS_REQUIRED
    }

    private final Status status;
    private final String message;
    private final FileAccessRequest accessRequest;

    private FileActionResult(Status status, String message, FileAccessRequest accessRequest) {
        this.status = status;
        this.message = message;
        this.accessRequest = accessRequest;
    }

    public static FileActionResult success() {
        return new FileActionResult(Status.SUCCESS, null, null);
    }

    /**
     * The message is set only in the failed state; the other factories leave it null.
     */
    public static FileActionResult failed(String message) {
        return new FileActionResult(Status.FAILED, message, null);
    }

    public static FileActionResult accessRequired(FileAccessRequest accessRequest) {
        return new FileActionResult(Status.ACCESS_REQUIRED, null, accessRequest);
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public FileAccessRequest getAccessRequest() {
        return accessRequest;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isAccessRequired() {
        // Also requires a non-null request, so accessRequired(null) reports ACCESS_REQUIRED status
        // yet returns false here.
        return status == Status.ACCESS_REQUIRED && accessRequest != null;
    }
}
