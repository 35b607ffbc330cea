package request;

import android.content.Context;

import custom.wbr.com.libnewwork.HttpUtils;
import custom.wbr.com.libuserlogin.bean.ResponseLoginBean;
import custom.wbr.com.libuserlogin.bean.ResponseRegisterBean;
import custom.wbr.com.libuserlogin.bean.ResponseUserBean;
import custom.wbr.com.libuserlogin.bean.ResponseVcodeBean;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录, 注册, 验证码和用户资料. 结果不返回, 都 post 到默认的 EventBus;
 * 请求失败时 post 一个 code 为 -1, msg 为异常信息的同类型 bean
 */
public class UserManagerApi {

    public void userLogin(Context context, Map<String, Object> map) {
        HttpUtils.getLoginRetrofit(context).create(IHttpRequest.class)
                .userLogin(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<ResponseLoginBean>() {
                    @Override
                    public void onResponse(Call<ResponseLoginBean> call, Response<ResponseLoginBean> response) {
                        ResponseLoginBean bean = response.body();
                        if (bean == null) {
                            bean = new ResponseLoginBean();
                            bean.setCode(-1);
                            bean.setMsg(response.message());
                        }
                        EventBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFailure(Call<ResponseLoginBean> call, Throwable t) {
                        ResponseLoginBean bean = new ResponseLoginBean();
                        bean.setCode(-1);
                        bean.setMsg(t.getMessage());
                        EventBus.getDefault().post(bean);
                    }
                });
    }

    public void userRegister(Context context, Map<String, Object> map) {
        HttpUtils.getLoginRetrofit(context).create(IHttpRequest.class)
                .userRegister(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<ResponseRegisterBean>() {
                    @Override
                    public void onResponse(Call<ResponseRegisterBean> call, Response<ResponseRegisterBean> response) {
                        ResponseRegisterBean bean = response.body();
                        if (bean == null) {
                            bean = new ResponseRegisterBean();
                            bean.setCode(-1);
                            bean.setMsg(response.message());
                        }
                        EventBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFailure(Call<ResponseRegisterBean> call, Throwable t) {
                        ResponseRegisterBean bean = new ResponseRegisterBean();
                        bean.setCode(-1);
                        bean.setMsg(t.getMessage());
                        EventBus.getDefault().post(bean);
                    }
                });
    }

    public void getVCode(Context context, Map<String, Object> map) {
        HttpUtils.getLoginRetrofit(context).create(IHttpRequest.class)
                .getVCode(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<ResponseVcodeBean>() {
                    @Override
                    public void onResponse(Call<ResponseVcodeBean> call, Response<ResponseVcodeBean> response) {
                        ResponseVcodeBean bean = response.body();
                        if (bean == null) {
                            bean = new ResponseVcodeBean();
                            bean.setCode(-1);
                            bean.setMsg(response.message());
                        }
                        EventBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFailure(Call<ResponseVcodeBean> call, Throwable t) {
                        ResponseVcodeBean bean = new ResponseVcodeBean();
                        bean.setCode(-1);
                        bean.setMsg(t.getMessage());
                        EventBus.getDefault().post(bean);
                    }
                });
    }

    public void getuserBase(Context context, Map<String, Object> map) {
        HttpUtils.getLoginRetrofit(context).create(IHttpRequest.class)
                .getuserBase(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<ResponseUserBean>() {
                    @Override
                    public void onResponse(Call<ResponseUserBean> call, Response<ResponseUserBean> response) {
                        ResponseUserBean bean = response.body();
                        if (bean == null) {
                            bean = new ResponseUserBean();
                            bean.setCode(-1);
                            bean.setMsg(response.message());
                        }
                        EventBus.getDefault().post(bean);
                    }

                    @Override
                    public void onFailure(Call<ResponseUserBean> call, Throwable t) {
                        ResponseUserBean bean = new ResponseUserBean();
                        bean.setCode(-1);
                        bean.setMsg(t.getMessage());
                        EventBus.getDefault().post(bean);
                    }
                });
    }
}
