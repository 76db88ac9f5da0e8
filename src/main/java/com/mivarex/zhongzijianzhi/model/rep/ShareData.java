/*
 * Share payload pairing a share configuration (title, image, description, link) with account data;
 * ShareConfig can only be built by passing an image URL.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class ShareData implements Serializable {
    public ShareConfig shareConfig;

    public Account userInfo;

    public static class ShareConfig{
        public String title;

        public String imgUrl;

        public String desc;

        public String link;

        public ShareConfig(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
