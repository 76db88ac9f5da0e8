/*
 * Holds just a projectId, which is 0 until a caller sets it.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class ProjectCalendarRequest {
    public long projectId;
}
