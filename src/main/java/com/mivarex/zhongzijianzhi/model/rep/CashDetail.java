package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

/**
 * Has the same fields as DirectorProjectDetail, linking project, promotion and storefront ids.
 */
public class CashDetail implements Serializable {
    public long projectId;
    public String projectName;
    public long promotionId;
    public String promotionName;
    public long storeFrontId;
    public String storeFrontName;
}
