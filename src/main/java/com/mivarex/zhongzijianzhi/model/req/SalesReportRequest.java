/*
 * Holds store and activity ids and totalNum, with kindIds and kindNums as strings.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class SalesReportRequest {
    public long storeId;
    public long activityId;
    public long totalNum;
    public String kindIds;
    public String kindNums;
}
