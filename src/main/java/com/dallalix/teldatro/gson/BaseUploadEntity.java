package com.dallalix.teldatro.gson;

/**
 * 上传结果的 data 对象，调用方只看结果码，不读取其中的字段
 */
public class BaseUploadEntity {
}
