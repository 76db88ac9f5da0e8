/*
 * Serializable seller entry with only an id and a name.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class SellerDetail implements Serializable{
    public long id;
    public String name;
}
