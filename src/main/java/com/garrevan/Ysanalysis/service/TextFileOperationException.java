package com.garrevan.Ysanalysis.service;

/**
 * 文本文件读写失败，带有可直接展示给用户的提示
 */
public class TextFileOperationException extends Exception {

    private final String userMessage;

    public TextFileOperationException(String userMessage, Throwable cause) {
        super(userMessage, cause);
        this.userMessage = userMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
