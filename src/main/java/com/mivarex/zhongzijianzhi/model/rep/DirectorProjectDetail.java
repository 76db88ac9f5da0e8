/*
 * Serializable record linking a project, a promotion and a storefront, each by id and name;
 * CashDetail carries the same six fields.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class DirectorProjectDetail implements Serializable {
    public long projectId;
    public String projectName;
    public long promotionId;
    public String promotionName;
    public long storeFrontId;
    public String storeFrontName;
}
