/*
 * Serializable report tying an activity and a storefront to a list of ProjectKindDetail products
 * with their counts.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;
import java.util.ArrayList;

public class SalesReport implements Serializable{
    public long activityId;
    public long storeFrontId;
    public String storeFrontName;
    public ArrayList<ProjectKindDetail> productList;
}
