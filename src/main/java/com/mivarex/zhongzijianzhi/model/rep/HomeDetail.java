/*
 * Serializable home payload with its own id, icon, name and needLogin flag. It also holds lists of
 * recruitments, messages, carousel figures, function entries and recruitment tags.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeDetail implements Serializable{
    public long id;
    public String iconUrl;
    public String name;
    public boolean needLogin;
    public ArrayList<RecruitmentDetail> recruitmentList;
    public ArrayList<MessageDetail> msgList;
    public ArrayList<CarouselFigureDetail> carouselFigureList;
    public ArrayList<AuthFuncDetail> authFunctionList;
    public ArrayList<RecruitmentTagDetail> recruitmentTagList;
}
