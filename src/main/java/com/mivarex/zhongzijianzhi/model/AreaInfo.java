/*
 * Serializable area record with a private id and a public name.
 */
package com.mivarex.zhongzijianzhi.model;

import java.io.Serializable;

public class AreaInfo implements Serializable{
    /**
     * id : 12
     * name : xx厅
     */

    private long id;

    public String name;

}
