package com.mivarex.zhongzijianzhi.model.rep;

/**
 * Holds only the content text of one feedback entry.
 */
public class FeedbackRes {
    public String content;
}
