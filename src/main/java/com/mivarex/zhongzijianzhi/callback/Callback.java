/*
 * A generic one-method interface through which fragments hand a result back.
 */
package com.mivarex.zhongzijianzhi.callback;

public interface Callback<T> {

    public void onResult(T t);

}
