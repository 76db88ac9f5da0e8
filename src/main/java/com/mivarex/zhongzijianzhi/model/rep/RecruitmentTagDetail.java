/*
 * Serializable tag with an id, a name and an icon url.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class RecruitmentTagDetail implements Serializable{
    public long id;
    public String name;
    public String iconUrl;
}
