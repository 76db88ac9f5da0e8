/*
 * Serializable carousel item with an id, a name, a description, a url and a nativeUrl.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class CarouselFigureDetail implements Serializable {
    public long id;
    public String name;

    public String url;
    public String nativeUrl;

    public String des;
}
