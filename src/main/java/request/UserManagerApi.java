/*
 * Requests a verification code without returning anything. Every outcome arrives as one
 * ResponseVcodeBean posted to the default EventBus. Subscribers must listen for that type and
 * treat code -1 as a failure from transport or from an empty reply.
 */
package request;

import android.content.Context;

import custom.wbr.com.libnewwork.HttpUtils;
import custom.wbr.com.libuserlogin.bean.ResponseVcodeBean;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 验证码. 结果不返回, post 到默认的 EventBus;
 * 请求失败时 post 一个 code 为 -1, msg 为异常信息的 ResponseVcodeBean
 */
public class UserManagerApi {

    /**
     * Builds a new service proxy on each call; the Retrofit instance itself is cached in
     * HttpUtils.
     */
    public void getVCode(Context context, Map<String, Object> map) {
        HttpUtils.getLoginRetrofit(context).create(IHttpRequest.class)
                .getVCode(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<ResponseVcodeBean>() {
                    @Override
                    public void onResponse(Call<ResponseVcodeBean> call, Response<ResponseVcodeBean> response) {
                        // body() is null for error HTTP statuses or an empty body. The HTTP reason
                        // phrase then becomes the message and -1 the code.
                        ResponseVcodeBean bean = response.body();
                        if (bean == null) {
                            bean = new ResponseVcodeBean();
                            bean.setCode(-1);
                            bean.setMsg(response.message());
                        }
                        // Posted from the Retrofit callback thread, so delivery follows each
                        // subscriber's declared thread mode.
                        EventBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFailure(Call<ResponseVcodeBean> call, Throwable t) {
                        ResponseVcodeBean bean = new ResponseVcodeBean();
                        bean.setCode(-1);
                        // The message can be null if the throwable has none.
                        bean.setMsg(t.getMessage());
                        EventBus.getDefault().post(bean);
                    }
                });
    }
}
