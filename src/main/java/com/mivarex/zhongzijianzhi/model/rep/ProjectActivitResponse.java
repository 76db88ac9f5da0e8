/*
 * Serializable wrapper around a list of ActivitDetail entries.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectActivitResponse implements Serializable{
    public ArrayList<ActivitDetail> data;
}
