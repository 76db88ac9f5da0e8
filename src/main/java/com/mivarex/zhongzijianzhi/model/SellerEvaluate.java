/*
 * Serializable record pairing a user id and name and an evaluator name with that user's list of
 * evaluation items.
 */
package com.mivarex.zhongzijianzhi.model;

import java.io.Serializable;
import java.util.List;

public class SellerEvaluate implements Serializable{
    public long userId;
    public String userName;
    public String evaluatorName;
    public List<EvaluateType> list;
}
