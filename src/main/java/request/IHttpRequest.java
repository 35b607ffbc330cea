/*
 * Declares the verification code and profile calls on the doctor-side base address.
 */
package request;

import custom.wbr.com.libuserlogin.bean.ResponseUserBean;
import custom.wbr.com.libuserlogin.bean.ResponseVcodeBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 验证码和用户资料接口, 走 HttpUtils.getLoginRetrofit (医生端地址)
 */
public interface IHttpRequest {

    /**
     * {telephone, status}: status 区分注册, 忘记密码, 登录等用途
     */
    @POST("user/sendcode")
    Call<ResponseVcodeBean> getVCode(@Body RequestBody body);

    /**
     * Returns the profile wrapper directly; the request body fields are not declared here.
     */
    @POST("user/getuserbase")
    Call<ResponseUserBean> getuserBase(@Body RequestBody body);
}
