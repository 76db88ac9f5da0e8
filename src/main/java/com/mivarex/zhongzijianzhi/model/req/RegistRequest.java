/*
 * Holds phone, pwd, verifyCode and invitationCode strings and an int agree.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class RegistRequest {
    public String phone;
    public String pwd;
    public String verifyCode;
    public int agree;
    public String invitationCode;
}
