/*
 * Serializable day entry pairing a date string with a long state.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class ProjectCalendarDetail implements Serializable{
    public String date;
    public long state;
}
