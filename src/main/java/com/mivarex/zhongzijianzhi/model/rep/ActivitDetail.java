/*
 * Serializable activity record naming its storefront with address and coordinates, plus its area,
 * an image url and two SellerDetail lists.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import com.mivarex.zhongzijianzhi.model.AreaInfo;

import java.io.Serializable;
import java.util.List;

public class ActivitDetail implements Serializable {
    public long activityId;
    public long storeFrontId;
    public String activityName;
    public String storeFrontName;
    public String storeFrontAddress;
    /**
     * The coordinates are strings here, unlike the double fields in StoreFrontDetail, so parse
     * them before doing any arithmetic.
     */
    public String storeLatitude;
    public String storeLongitude;
    public String imgUrl;
    public AreaInfo areaInfo;
    public List<SellerDetail> userList;
    public List<SellerDetail> promotionList;
}
