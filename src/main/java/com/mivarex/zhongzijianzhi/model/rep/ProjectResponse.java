/*
 * Serializable project record with storefront and master-control contact fields and work start and
 * end times as strings. It also holds its ActivitDetail activities and ProjectDetail data items.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectResponse implements Serializable{
    public long id;
    public long storeFrontId;
    public String name;
    public String masterControlName;
    public String masterControlPhone;
    public String workStartTime;
    public String workEndTime;
    public String storeFrontName;

    public ArrayList<ActivitDetail> directorActivityResList;
    public ArrayList<ProjectDetail> projectDataList;
}
