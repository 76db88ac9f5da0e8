/*
 * Serializable function entry with an id, a name, an icon, a web url and a nativeUrl.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class AuthFuncDetail implements Serializable {
    public long id;
    public String name;
    public String url;
    public String nativeUrl;
    public String iconUrl;
}
