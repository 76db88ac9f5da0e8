/*
 * Serializable product kind with an id, a name and a long count.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class ProjectKindDetail implements Serializable {
    public long id;
    public String name;
    public long count;
}
