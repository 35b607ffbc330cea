/*
 * Gives every OnSplashListener callback an empty body, so a subclass overrides only the callbacks
 * it needs; being abstract, it is used through subclasses.
 */
package com.dranotra.dell.brz002.activity;

import custom.wbr.com.libdb.BrzDbAds;

public abstract class OnSplashImpl implements OnSplashListener {

    @Override
    public void onAdWillLoad(BrzDbAds ads) {

    }

    @Override
    public void onAdDisplay(BrzDbAds ads) {

    }

    @Override
    public void onAdClicked(BrzDbAds ads) {

    }

    @Override
    public void onAdFailed(BrzDbAds ads, int code, String msg) {

    }

    @Override
    public void onAdShouldLaunch() {

    }

    @Override
    public void onAdClosed(BrzDbAds ads) {

    }

    @Override
    public void onAdTimeTick(long millisUntilFinished) {

    }
}
