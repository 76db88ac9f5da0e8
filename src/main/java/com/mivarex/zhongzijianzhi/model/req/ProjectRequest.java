/*
 * Adds no fields and carries only the pageSize and pageNum inherited from ListRequest.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class ProjectRequest extends ListRequest {

}
