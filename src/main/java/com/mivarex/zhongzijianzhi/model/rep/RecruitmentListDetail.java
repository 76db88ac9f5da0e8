/*
 * Serializable page of recruitment postings that carries the page number and page size alongside
 * the list.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;
import java.util.ArrayList;

public class RecruitmentListDetail implements Serializable {
    public long pageNum;
    public long pageSize;

    public ArrayList<RecruitmentDetail> recruitmentListModalList;
}
