/*
 * Serializable storefront with an address, double coordinates and work hours as strings. It also
 * has an area id and name, long create, update and delete times, and an integer delete flag.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class StoreFrontDetail implements Serializable {
    public long id;
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public String startWorkTime;
    public String endWorkTime;
    public long areaInfoId;
    public long createTime;
    public long updateTime;
    public long deleteTime;
    public int isDelete;
    public String areaname;
}
