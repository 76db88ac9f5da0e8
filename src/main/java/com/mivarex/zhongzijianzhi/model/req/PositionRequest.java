/*
 * Single public id field, which is 0 until the caller assigns it.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class PositionRequest {
    public long id;
}
