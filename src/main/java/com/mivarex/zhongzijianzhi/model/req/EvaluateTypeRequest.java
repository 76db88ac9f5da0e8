/*
 * Single public field holding an activityId, which is 0 until set.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class EvaluateTypeRequest {
    public long activityId;
}
