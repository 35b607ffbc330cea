package http;

import bean.ResponseMonitor;
import bean.ResponseSymptomDataBean;
import bean.ResponseSysMsgBean;
import bean.UpdateSymptomBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 症状日记, 监测数据和系统通知的接口, 走 HttpUtils.getRetrofit (患者端地址)
 */
public interface IHttpRequest {

    /**
     * 删除一条监测数据 (体温等): {dataId, monitorType, updateTime}
     */
    @POST("monitorData/delete")
    Call<ResponseMonitor> delMonitor(@Body RequestBody body);

    /**
     * 上传一天的症状, 按 symId 新增或更新
     */
    @POST("symp/addsymp")
    Call<UpdateSymptomBean> addsymp(@Body RequestBody body);

    /**
     * 增量下载症状日记: {token, lastSync}
     */
    @POST("symp/downloadsymp")
    Call<ResponseSymptomDataBean> downloadsymp(@Body RequestBody body);

    /**
     * 系统通知列表: {page, size, regDate}
     */
    @POST("sysmsg/findByPage")
    Call<ResponseSysMsgBean> sysmsgList(@Body RequestBody body);
}
