package http;

import android.content.Context;

import bean.ResponseSysMsgBean;

import custom.wbr.com.libnewwork.HttpUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 系统通知. 结果不返回, post 到默认的 EventBus;
 * 请求失败时 post 一个 code 为 -1, msg 为异常信息的 ResponseSysMsgBean
 */
public class SysManagerApi {

    public void sysmsgList(Context context, Map<String, Object> map) {
        HttpUtils.getRetrofit(context).create(IHttpRequest.class)
                .sysmsgList(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<ResponseSysMsgBean>() {
                    @Override
                    public void onResponse(Call<ResponseSysMsgBean> call, Response<ResponseSysMsgBean> response) {
                        ResponseSysMsgBean bean = response.body();
                        if (bean == null) {
                            bean = new ResponseSysMsgBean();
                            bean.setCode(-1);
                            bean.setMsg(response.message());
                        }
                        EventBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFailure(Call<ResponseSysMsgBean> call, Throwable t) {
                        ResponseSysMsgBean bean = new ResponseSysMsgBean();
                        bean.setCode(-1);
                        bean.setMsg(t.getMessage());
                        EventBus.getDefault().post(bean);
                    }
                });
    }
}
