/*
 * Plain holder pairing an int version with a long appid, both public.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class AppUpdateRequest {
    public int version;
    public long appid;
}
