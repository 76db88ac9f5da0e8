/*
 * Declares its own paging fields instead of inheriting them, so pageSize starts at 0; also holds
 * tagId.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class RecruitDetailRequest {
    public long pageNum;
    public long pageSize;
    public long tagId;
}
