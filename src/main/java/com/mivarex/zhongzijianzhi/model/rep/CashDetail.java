package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

/**
 * Has the same fields as DirectorProjectDetail, linking project, promotion and storefront ids,
 * plus one step of a withdrawal bill's history.
 */
public class CashDetail implements Serializable {
    public long projectId;
    public String projectName;
    public long promotionId;
    public String promotionName;
    public long storeFrontId;
    public String storeFrontName;

    public int status;//0 等待, 1 完成, 3 失败
    public String title;
    public String text;
    public String time;
}
