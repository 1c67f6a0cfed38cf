/*
 * Immutable pair of decoded text and the name of the charset it was read with, so edits can be
 * encoded back with the same charset.
 */
package com.garrevan.Ysanalysis.data.model;

/**
 * 读取出的文本文件内容及其编码（保存时按原编码写回）
 */
public class TextFileContent {

    private final String content;
    /**
     * Kept as a name, and nothing here checks that it names a supported charset.
     */
    private final String charsetName;

    public TextFileContent(String content, String charsetName) {
        this.content = content;
        this.charsetName = charsetName;
    }

    public String getContent() {
        return content;
    }

    public String getCharsetName() {
        return charsetName;
    }
}
