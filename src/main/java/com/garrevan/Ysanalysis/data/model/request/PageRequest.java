/*
 * Paging parameters, with both values kept as strings. The int overloads of the constructor and
 * setters convert with String.valueOf, so new PageRequest(2, 20) holds "2" and "20".
 */
package com.garrevan.Ysanalysis.data.model.request;

/**
 * File Description: 页数请求
 */
public class PageRequest {

    /**
     * 页数
     */
    private String pageNum;

    /**
     * 每页数量
     */
    private String pageSize;

    public PageRequest() {

    }

    public PageRequest(String pageNum, String pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    /**
     * No range check is made: zero or negative numbers are stored as their text, so -1 becomes
     * "-1".
     */
    public PageRequest(int pageNum, int pageSize) {
        this.pageNum = String.valueOf(pageNum);
        this.pageSize = String.valueOf(pageSize);
    }

    public String getPageNum() {
        return pageNum;
    }

    /**
     * The String overload stores the text exactly as given, so non-numeric or null values are not
     * rejected here.
     */
    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = String.valueOf(pageNum);
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = String.valueOf(pageSize);
    }

    @Override
    public String toString() {
        return "PageRequest{" +
                "pageNum='" + pageNum + '\'' +
                ", pageSize='" + pageSize + '\'' +
                '}';
    }

}
