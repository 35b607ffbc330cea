/*
 * Turns ResultCall's string callbacks into one onComplete call that carries a BaseResultImpl. The
 * progress, before and after hooks do nothing, so a subclass only has to implement onComplete.
 */
package wbr.com.libbase.okhttps.impl;

import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.okcallback.ResultCall;

public abstract class BaseResultCall implements ResultCall {

    @Override
    public void onError(String message) {
        onComplete(new BaseResultImpl(null, message));
    }

    @Override
    public void onSuccess(String response) {
        // The fixed message becomes the result message only when the body itself provides none.
        onComplete(new BaseResultImpl(response, "数据解析异常"));
    }

    @Override
    public void onProgress(float progress, long total, long id) {

    }

    @Override
    public void onBefore() {

    }

    @Override
    public void onAfter() {

    }

    public abstract void onComplete(BaseResult result);

}
