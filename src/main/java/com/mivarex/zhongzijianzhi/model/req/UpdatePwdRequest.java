/*
 * Holds phone, verifyCode, pwd and newPwd strings, each null until set.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class UpdatePwdRequest {
    public String phone;
    public String newPwd;
    public String verifyCode;
    public String pwd;
}
