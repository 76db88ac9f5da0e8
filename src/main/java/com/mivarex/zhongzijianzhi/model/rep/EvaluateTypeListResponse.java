/*
 * Serializable response holding one evaluateType code and an ArrayList of EvaluateType items.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import com.mivarex.zhongzijianzhi.model.EvaluateType;

import java.io.Serializable;
import java.util.ArrayList;

public class EvaluateTypeListResponse implements Serializable {
    public int evaluateType;
    public ArrayList<EvaluateType> evaluateTypeList;
}
