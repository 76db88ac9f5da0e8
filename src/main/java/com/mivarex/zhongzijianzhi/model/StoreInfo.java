/*
 * Store record with coordinates, id, address, name and a list of activity details tied to it.
 */
package com.mivarex.zhongzijianzhi.model;

import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;

import java.util.List;

/**
 * storelist
 */
public class StoreInfo {
    public Double latitude;
    public Double longitude;
    public long id;
    public String address;
    public String name;
    public List<ActivitDetail> activitList;
}
