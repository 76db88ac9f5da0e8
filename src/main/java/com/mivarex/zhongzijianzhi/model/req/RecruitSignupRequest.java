/*
 * Pairs a recruitmentId with a userId, both plain longs starting at 0.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class RecruitSignupRequest {
    public long recruitmentId;
    public long userId;
}
