package com.garrevan.Ysanalysis.data.model;

/**
 * File Description: 解密请求中的媒体流数据项
 */
public class DecryptMedias {
}
