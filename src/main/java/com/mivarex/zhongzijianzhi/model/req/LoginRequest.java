/*
 * Holds phone and pwd strings; userSource starts at 1 unless overwritten.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class LoginRequest {
    public long userSource = 1;
    public String phone;
    public String pwd;
}
