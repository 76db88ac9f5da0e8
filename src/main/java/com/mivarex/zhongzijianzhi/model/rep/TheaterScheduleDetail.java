/*
 * Serializable schedule entry with a description, long create, update and delete times, and an
 * integer delete flag.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class TheaterScheduleDetail implements Serializable {
    public long id;
    public long createTime;
    public long updateTime;
    public long deleteTime;
    public int isDelete;
    public String des;
}
