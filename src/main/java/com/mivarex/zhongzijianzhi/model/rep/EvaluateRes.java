/*
 * Serializable evaluation result with its type, a score out of totalScore, and the evaluated user
 * and the evaluator.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class EvaluateRes implements Serializable {
    public String evluateName;
    public int evaluateType;
    public int score;
    public int totalScore;
    public String userName;
    public String evaluatorName;
    public int userId;
}
