/*
 * Non-serializable day record with date, leave and sign strings plus integer state and work.
 */
package com.mivarex.zhongzijianzhi.model.rep;

public class CalendarDetail {
    public String date;
    public String leave;
    public String sign;
    public int state;
    public int work;
}
