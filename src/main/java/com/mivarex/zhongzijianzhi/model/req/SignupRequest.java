/*
 * Holds projectId and storeId plus the latitude, longitude and description of a sign-in position.
 */
package com.mivarex.zhongzijianzhi.model.req;

public class SignupRequest {
    public long projectId;
    /**
     * 纬度
     */
    public double startlatidute;
    /**
     * 经度
     */
    public double startLongidute;
    public long storeId;
    /**
     * 签到位置的描述
     */
    public String address;
}
