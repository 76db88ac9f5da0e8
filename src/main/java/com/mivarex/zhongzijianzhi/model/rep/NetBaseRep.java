/*
 * Serializable response envelope pairing a status object with a data string. fromJson parses JSON
 * through Gson using a hand-built ParameterizedType, and getCode and getMsg read the status with
 * fallbacks.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class NetBaseRep implements Serializable{
    private static final long serialVersionUID = 1L;

    public NetRepStatus bstatus;
    public String dataStr;
    private static Gson gson;
    /**
     * The Gson instance is created on the first call and then reused. An IllegalStateException is
     * printed and yields null; other exceptions propagate to the caller.
     */
    public static NetBaseRep fromJson(String value, Class clazz) {
        NetBaseRep obj = null;
        if (gson == null) {
            gson = new Gson();
        }
        try {
            obj = gson.fromJson(value, type(NetBaseRep.class, clazz));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private static ParameterizedType type(final Class raw, final Type ...args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }
            @Override
            public Type getOwnerType() {
                return null;
            }
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }
        };
    }

    /**
     * Returns -1 when bstatus is null, for example when the JSON has no bstatus key.
     */
    public int getCode() {
        return bstatus != null ? bstatus.code : -1;
    }

    public String getMsg() {
        return bstatus != null ? bstatus.des : "未知错误";
    }
}
