/*
 * Adds an ids string to the paging fields inherited from ListRequest.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class StoreFrontRequest extends ListRequest{
    public String ids;
}
