/*
 * Serializable wage record for a user with a long amount, an integer state, start and end times,
 * timestamps and a title.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class WageDetail implements Serializable {
    public long id;
    public long userId;
    public long wages;
    public int state;
    public long startTime;
    public long endTime;
    public long createTime;
    public long updateTime;
    public String title;

}
