/*
 * Declares the Retrofit calls for self-test records and warning rules. Each posts a prebuilt JSON
 * RequestBody. Uploads return string maps, deletes return maps of Long values, and downloads
 * return typed models inside selfTestBaseData. Three methods share warningrule/select. The request
 * body chooses which kind of rule the server sends, and the chosen method fixes which response
 * class Gson fills, so the body and method must match.
 */
package http;

import bean.CATModel;
import bean.COPDModel;
import bean.MRCModel;
import bean.ResponseDoctorWarnBlood;
import bean.ResponseWarnCount;
import bean.ResponseWarnDoctorFEV1;
import bean.ResponseWarnSetting;
import bean.selfTestBaseData;

import custom.wbr.com.libdb.BrzDbTestCount;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 自测 (CAT, mMRC, 慢阻肺评估, 肺功能, 血氧) 和告警规则的接口, 走 HttpUtils.getRetrofit (患者端地址).
 * 上传接口的 data 里返回 lastSync
 */
public interface SelfTestingIHttpRequest {

    /**
     * All add calls share one response shape: a String map under data.
     */
    @POST("cat/addcat")
    Call<selfTestBaseData<Map<String, String>>> addcat(@Body RequestBody body);

    @POST("mmrc/addmmrc")
    Call<selfTestBaseData<Map<String, String>>> addmmrc(@Body RequestBody body);

    @POST("copd/addcopd")
    Call<selfTestBaseData<Map<String, String>>> addcopd(@Body RequestBody body);

    @POST("fev1/addfev1")
    Call<selfTestBaseData<Map<String, String>>> addfev1(@Body RequestBody body);

    @POST("ox/addox")
    Call<selfTestBaseData<Map<String, String>>> addOX(@Body RequestBody body);

    /**
     * Delete replies parse their values as Long, unlike the String maps of the add calls.
     */
    @POST("ox/delox")
    Call<selfTestBaseData<Map<String, Long>>> delox(@Body RequestBody body);

    @POST("fev1/delfev1")
    Call<selfTestBaseData<Map<String, Long>>> delfev1(@Body RequestBody body);

    @POST("cat/delcat")
    Call<selfTestBaseData<Map<String, Long>>> delcat(@Body RequestBody body);

    /**
     * 服务器把删除慢阻肺评估放在 cat/ 下
     */
    @POST("cat/delcopd")
    Call<selfTestBaseData<Map<String, Long>>> delcopd(@Body RequestBody body);

    @POST("mmrc/delmmrc")
    Call<selfTestBaseData<Map<String, Long>>> delmmrc(@Body RequestBody body);

    /**
     * Each download call returns its own model class, so pick the one matching the test type.
     */
    @POST("cat/downloadcat")
    Call<selfTestBaseData<CATModel>> downloadcat(@Body RequestBody body);

    @POST("copd/downloadcopd")
    Call<selfTestBaseData<COPDModel>> downloadcopd(@Body RequestBody body);

    @POST("mmrc/downloadmmrc")
    Call<selfTestBaseData<MRCModel>> downloadmmrc(@Body RequestBody body);

    /**
     * 各项自测的次数, 请求体是类型的 json 数组, 如 [10,20,30,40,50]
     */
    @POST("common/getTestCount")
    Call<selfTestBaseData<BrzDbTestCount>> getTestCount(@Body RequestBody body);

    /**
     * 用户自己设的规则: {type:10, userWarningRule:{itemGroup}}
     */
    @POST("warningrule/select")
    Call<ResponseWarnSetting> warningruleSelect(@Body RequestBody body);

    /**
     * 医生设的血氧规则: {type:20, page, size, userWarningRule:{itemGroup:"血氧"}}
     */
    @POST("warningrule/select")
    Call<ResponseDoctorWarnBlood> warningruleSelectDoctor(@Body RequestBody body);

    /**
     * 医生设的肺功能规则: {type:20, page, size, userWarningRule:{itemGroup:"肺功能"}}
     */
    @POST("warningrule/select")
    Call<ResponseWarnDoctorFEV1> warningruleSelectDoctorFev1(@Body RequestBody body);

    /**
     * 医生设的规则数: {userWarningRule:{itemGroup}}
     */
    @POST("warningrule/count")
    Call<ResponseWarnCount> warningruleCount(@Body RequestBody body);

    /**
     * Returns the same String map shape as the add calls.
     */
    @POST("warningrule/update")
    Call<selfTestBaseData<Map<String, String>>> warningruleUpdate(@Body RequestBody body);
}
