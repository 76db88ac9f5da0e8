/*
 * Serializable evaluation item holding a score out of a total score, with an id, name and edit
 * flag. The five-argument constructor sets every field except evaluateType, which stays 0.
 */
package com.mivarex.zhongzijianzhi.model;

import java.io.Serializable;

public class EvaluateType implements Serializable {
    public EvaluateType() { }

    public EvaluateType(long id, int score, int totalScore, String name, boolean isEdit) {
        this.id = id;
        this.score = score;
        this.totalScore = totalScore;
        this.name = name;
        this.isEdit = isEdit;
    }

    public long id;
    public int score;
    public int totalScore;
    public int evaluateType;
    public String name;

    /**
     * Starts true; only the five-argument constructor can set it to false.
     */
    public boolean isEdit = true;
}
