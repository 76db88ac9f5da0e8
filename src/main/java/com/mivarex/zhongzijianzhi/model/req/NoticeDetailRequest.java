/*
 * Request naming one notice by its numeric id.
 */
package com.mivarex.zhongzijianzhi.model.req;

/**
 * 消息详情的请求参数
 */

public class NoticeDetailRequest {
    public long id;//消息id
}
