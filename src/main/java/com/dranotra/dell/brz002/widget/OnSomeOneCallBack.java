/*
 * Generic callback that hands one value of type T to the listener.
 */
package com.dranotra.dell.brz002.widget;

/***
 * 带一个参数的通用回调
 */
public interface OnSomeOneCallBack<T> {
    void onCallBack(T t);
}
