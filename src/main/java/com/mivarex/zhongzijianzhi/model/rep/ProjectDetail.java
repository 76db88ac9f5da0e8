/*
 * Serializable project data item with an id, a kind, a name, a url and a description.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class ProjectDetail implements Serializable {
    public long id;
    public String kind;
    public String name;
    public String url;
    public String des;
}
