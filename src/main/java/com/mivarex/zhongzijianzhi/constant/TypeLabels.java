/*
 * Maps a type key to its display label. Null, unknown and "other" keys all get the same fallback
 * label, and calling equals on a literal never throws on null.
 */
package com.mivarex.zhongzijianzhi.constant;

public class TypeLabels {

    public static String getTypeLabel(String type){

        if ("text".equals(type)) {
            return "产品知识";
        } else if ("media".equals(type)) {
            return "培训视频";
        } else if ("slogan".equals(type)) {
            return "叫卖口号";
        } else if ("other".equals(type)) {
            return "其他资料";
        } else {
            return "其他资料";
        }

    }


}
