package http;

import bean.FeedbackModel;

import custom.wbr.com.libnewwork.BaseData;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 意见反馈接口, 走 HttpUtils.getRetrofit (患者端地址)
 */
public interface FeedBackIHttpRequest {

    /**
     * 提交反馈: {token, sugId, sysId, sugType, sugContent, sugTel, createTime, updateTime, imgRelates}
     */
    @POST("sug/addsug")
    Call<BaseData<String>> addsug(@Body RequestBody body);

    /**
     * 我的反馈: {token, sysId, page, size, orderByStr}
     */
    @POST("sug/suglist")
    Call<BaseData<FeedbackModel>> suglist(@Body RequestBody body);
}
