/*
 * Serializable wrapper for one feedback entry's text content.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class FeedbackRes implements Serializable {
    public String content;
}
