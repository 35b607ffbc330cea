/*
 * Declares the Retrofit calls for relatives, each posting a prebuilt JSON RequestBody.
 */
package http;

import bean.FamilyBeanList;

import custom.wbr.com.libnewwork.BaseData;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 亲属接口, 走 HttpUtils.getRetrofit (患者端地址)
 */
public interface FamilyIHttpRequest {

    /**
     * Parsed straight into FamilyBeanList, not into a BaseData envelope like the other two.
     */
    @POST("family/list")
    Call<FamilyBeanList> familyList(@Body RequestBody body);

    /**
     * {familyId, notifyStatus}: notifyStatus 10 通知亲属, 0 不通知
     */
    @POST("family/update")
    Call<BaseData> familyUpdate(@Body RequestBody body);

    /**
     * {code (短信验证码), family:{realname, relation, telephone}}
     */
    @POST("family/add")
    Call<BaseData> familyAdd(@Body RequestBody body);
}
