/*
 * Holds project, type and store ids, start and end time strings, and reson.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class LeaveRequest {

    public long projectId;
    public long type;
    public long storeId;
    public String startTime;
    public String endTime;
    public String reson;
}
