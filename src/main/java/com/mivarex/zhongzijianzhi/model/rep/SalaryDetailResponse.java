/*
 * Salary detail for one item. Its money fields arrive as strings, with a pay breakdown (note,
 * base, salary, commission, fine, reward) in Detail and the counts of paid, successful, failed,
 * leave and absent days in WorkInfo.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class SalaryDetailResponse implements Serializable{

    public String id;
    public String type;
    public String project;
    public String title;
    public String money;
    public String range;
    public long time;
    public int state;
    public Detail detail;

    public WorkInfo workInfo;

    public static class WorkInfo{
        public long totalDay;//计薪天数
        public long successDay;//成功天数
        public long failDay;//失败天数
        public long leaveDay;//请假天数
        public long absenceDay;//缺勤天数
    }

    public static class Detail {
        public String note;//备注
        public String base;//底薪
        public String salary;//总工资
        public String commission;//提成
        public String fine;//罚款
        public String reward;//奖励
    }
}
