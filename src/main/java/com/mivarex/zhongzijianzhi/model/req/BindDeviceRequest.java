/*
 * Handshake parameters: a device id plus a fixed OS type.
 */
package com.mivarex.zhongzijianzhi.model.req;

/**
 * 握手请求的参数
 */
public class BindDeviceRequest {
    public String deviceId;

    public final String osType = "ANDROID";//设备类型

}
