/*
 * Holds activityId, content and imgUrls, all as strings that start null.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class ProjectFeedbackRequest {
    public String activityId;
    public String content;
    public String imgUrls;
}
