/*
 * Check-in record holding a place and its sign-in and sign-out times, which it formats into one
 * summary line.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import com.mivarex.zhongzijianzhi.util.DateUtils;

import java.io.Serializable;

public class CheckinInfo implements Serializable {
    public long id;
    public long outTime;//离开时间
    public String name;
    public double longitude;
    public double latitude;
    public long signTime;//签到时间
    public String address;

    /**
     * 签到时间 和 签退时间
     */
    public String getCheckinInfo() {
        // Each time is multiplied by 1000 before formatMillis, and a zero time shows "无". For
        // example, signTime 1000 and outTime 0 give a formatted sign-in of 1,000,000 ms and a
        // sign-out of "无".
        String signTimeStr = signTime == 0 ? "无" : DateUtils.formatMillis(signTime * 1000);
        String outTimeStr = outTime == 0 ? "无" : DateUtils.formatMillis(outTime * 1000);
        return "签到：" + signTimeStr + "  签退：" + outTimeStr;
    }
}
