// Plain stand-in for the outside share SDK's platform list, written for this project.
package com.umeng.socialize.bean;

/**
 * The share platforms.
 */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE
}
