/*
 * Serializable status with an integer code and a description, read by NetBaseRep.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class NetRepStatus implements Serializable{
    private static final long serialVersionUID = 1L;

    public int code;
    public String des;
}
