/*
 * Holds a long activityId plus activityEvaluateIds, scores and steeringId as strings.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class EvaluateSubmitRequest {
    public long activityId;
    public String activityEvaluateIds;
    public String scores;
    public String steeringId;
}
