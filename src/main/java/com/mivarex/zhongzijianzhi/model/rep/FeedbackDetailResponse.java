/*
 * Serializable feedback response split into mine and other halves. Each half has its own feedback
 * texts, evaluation results and image strings.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackDetailResponse implements Serializable{
    public ArrayList<FeedbackRes> mineFeedbackList;
    public ArrayList<FeedbackRes> otherFeedbackList;
    public ArrayList<EvaluateRes> mineActivityUserEvluateRes;
    public ArrayList<EvaluateRes> otherActivityUserEvluateRes;
    public ArrayList<String> mineImgList;
    public ArrayList<String> otherImgList;
}
