/*
 * Holds only the content string, which stays null until assigned.
 */
package com.mivarex.zhongzijianzhi.model.req;

/**
 * 意见反馈
 */

public class FeedbackRequest {
    public String content;
}
