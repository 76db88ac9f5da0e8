/*
 * Serializable recruitment posting with text, contact, a wages string, a headcount, and height,
 * weight and sex values. It also holds lists of tags, theater schedules and storefronts.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;
import java.util.ArrayList;

public class RecruitmentDetail implements Serializable{
    public long id;
    public String title;
    public String conetnt;
    public String publishingEnterprise;
    public String contactNum;
    public String wages;
    public long number;
    /**
     * This is a string here, while the other models keep times as long.
     */
    public String createTime;

    public long height;
    public long weight;
    public long sex;
    public ArrayList<RecruitmentTagDetail> tagList;
    public ArrayList<TheaterScheduleDetail> theaterScheduleList;
    public ArrayList<StoreFrontDetail> storeFrontList;

}
