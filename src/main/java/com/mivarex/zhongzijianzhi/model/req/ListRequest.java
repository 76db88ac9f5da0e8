/*
 * Paging base for subclasses: pageSize starts at 10 and pageNum at 0.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class ListRequest {
    public long pageSize = 10;
    public long pageNum;
}
