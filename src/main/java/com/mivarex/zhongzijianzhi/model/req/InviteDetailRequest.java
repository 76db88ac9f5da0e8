/*
 * Adds an int type to the paging fields inherited from ListRequest.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class InviteDetailRequest extends ListRequest {
    public int type;
}
