/*
 * Builds the shared JSON fields for a request from AppUtil values, a fixed eid and the given
 * action. The public instance fields mirror those keys, but initCommonReq neither reads nor fills
 * them.
 */
package com.mivarex.zhongzijianzhi.model.req;

import android.content.Context;
import android.text.TextUtils;

import com.mivarex.zhongzijianzhi.util.AppUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NetCommonReq implements Serializable {
    private static final long serialVersionUID = 1L;
    public String vid;
    public String sessionKey;
    public long userId ;
    public String eqt;
    public String sid;
    public String eid;
    public String did;
    public String ip;
    public String t;


    public static JSONObject initCommonReq(Context context, String action, String sessionKey, long userId) {

        JSONObject commonReq = new JSONObject();
        try {
            commonReq.put("vid", AppUtil.getVid(context));
            commonReq.put("eqt", AppUtil.getEqt());
            commonReq.put("sid", AppUtil.getSid());
            commonReq.put("eid", "no");
            commonReq.put("did", AppUtil.getDid(context));
            String ip = AppUtil.getIp(context);
            // fall back to the local address when no ip is available
            commonReq.put("ip", TextUtils.isEmpty(ip) ? (AppUtil.getLocalIp()) : ip);
            commonReq.put("t", action);
            // A null or empty sessionKey leaves the key out.
            if (!TextUtils.isEmpty(sessionKey))
                commonReq.put("sessionKey", sessionKey);
            // Zero is still sent; a negative id such as -1 leaves userId out.
            if (userId >= 0)
                commonReq.put("userId", userId);
        } catch (JSONException e) {
            // Keys put before a failure stay, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return commonReq;
    }

}
