/*
 * Serializable notice with an id, a title, a description, an author, a numeric type, and long
 * creation and update times.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class NoticeDetail implements Serializable {
    public long id;
    public String title;
    public String des;
    public String author;
    public long type;
    public long createTime;
    public long updateTime;
}
