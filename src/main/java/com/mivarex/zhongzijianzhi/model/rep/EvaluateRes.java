package com.mivarex.zhongzijianzhi.model.rep;

/**
 * One evaluation result; userId here is an int, while SellerEvaluate uses a long.
 */
public class EvaluateRes {
    public String evluateName;
    public int evaluateType;
    public int score;
    public int totalScore;
    public String userName;
    public String evaluatorName;
    public int userId;
}
