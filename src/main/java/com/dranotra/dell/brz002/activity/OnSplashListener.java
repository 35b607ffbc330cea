/*
 * Declares the callbacks a splash ad reports through, from loading, display, click and failure
 * with a code and message to countdown ticks, closing and moving on to the next page.
 */
package com.dranotra.dell.brz002.activity;

import custom.wbr.com.libdb.BrzDbAds;

/**
 * 开屏广告回调接口
 */
public interface OnSplashListener {

    void onAdWillLoad(BrzDbAds brzDbAds);  //广告加载前调用 接入开发者可以在回调方法处理自己的相关逻辑

    void onAdDisplay(BrzDbAds brzDbAds);  //广告曝光时机

    void onAdClicked(BrzDbAds brzDbAds);   //广告点击时机

    void onAdFailed(BrzDbAds brzDbAds, int code, String msg);  //广告异常，msg表示异常信息

    void onAdShouldLaunch(); //广告应该调转下个页面

    void onAdClosed(BrzDbAds brzDbAds);   //广告消失时机

    void onAdTimeTick(long millisUntilFinished); //广告倒计时
}
