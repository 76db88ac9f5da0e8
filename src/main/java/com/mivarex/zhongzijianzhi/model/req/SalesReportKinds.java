/*
 * Pairs one long kindIds with one long kindNums, both public and mutable.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class SalesReportKinds {
    public long kindIds;
    public long kindNums;
}
