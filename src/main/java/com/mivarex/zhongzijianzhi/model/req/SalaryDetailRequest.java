/*
 * Request naming one salary detail by its string id.
 */
package com.mivarex.zhongzijianzhi.model.req;

/**
 * 薪酬计算详情参数
 */

public class SalaryDetailRequest {
    public String id;
}
