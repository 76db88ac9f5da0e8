/*
 * Serializable invite record whose integer isComplete flag is turned into a CompleteState by
 * getState. Each state supplies its integer code and a fixed message.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class InviteDetail implements Serializable{
    public int isComplete;
    public String name;
    public long id;

    /**
     * Only the value 1 maps to COMPLETED. 0 and any other integer, such as 2 or -1, fall to
     * UNCOMPLETE.
     */
    public CompleteState getState(){
        return  isComplete == CompleteState.COMPLETED.getCode() ?
                CompleteState.COMPLETED : CompleteState.UNCOMPLETE;
    }

    public enum CompleteState{
        COMPLETED{
            @Override
            public String getMsg() {
                return "注册成功，已完善资料";
            }

            @Override
            public int getCode() {
                return 1;
            }
        },
        UNCOMPLETE{
            @Override
            public String getMsg() {
                return "注册成功，未完善资料";
            }

            @Override
            public int getCode() {
                return 0;
            }
        };
        public abstract String getMsg();
        public abstract int getCode();

    }
}
