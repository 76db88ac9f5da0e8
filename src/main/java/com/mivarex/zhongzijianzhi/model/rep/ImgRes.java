/*
 * Non-serializable holder for a single image url string.
 */
package com.mivarex.zhongzijianzhi.model.rep;

public class ImgRes {
    public String url;
}
