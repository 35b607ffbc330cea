/*
 * Declares the Retrofit service the app calls: each method binds one server path to a Call typed
 * by the bean its JSON reply is parsed into. Nothing is sent until the caller runs execute or
 * enqueue on the returned Call. The caller builds the RequestBody or MultipartBody, so the field
 * names sent are set there, not here. Several replies share the selfTestBaseData wrapper with a
 * Map as data. addmedicalgen and updatemedicalgen post to the same path and differ only in which
 * method the caller picks.
 */
package Interface;

import ResponseBean.ResponseAliPayBean;
import ResponseBean.ResponseArgumentBean;
import ResponseBean.ResponseBillBean;
import ResponseBean.ResponseCheckPayBean;
import ResponseBean.ResponseCheckRefundBean;
import ResponseBean.ResponseDoctorInfoBean;
import ResponseBean.ResponseForgetBean;
import ResponseBean.ResponseOrderBean;
import ResponseBean.ResponseOrderDelBean;
import ResponseBean.ResponseRefundBean;
import ResponseBean.ResponseUploadImageBean;
import ResponseBean.ResponseVcodeBean;

import bean.MsgCountBean;
import bean.UICheckVersionBean;
import bean.selfTestBaseData;

import custom.wbr.com.libconsult.bean.ResponseAddBingLiBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 服务器接口定义 (BRZApplication.retrofit, 以及 CommonHttpParam 建的医生端 retrofit).
 * 每个接口都是 POST 一个 json 请求体, 文件上传是 multipart
 */
public interface IHttpRequest {

    /**
     * Like every method here, this returns a fresh Call that can run only once; clone it to send
     * the same request again.
     */
    @POST("doctor/doctorinfo")
    Call<ResponseDoctorInfoBean> doctorinfo(@Body RequestBody body);

    /**
     * 忘记密码 (医生端地址)
     */
    @POST("user/forgetpassword")
    Call<ResponseForgetBean> forgetpassword1(@Body RequestBody body);

    /**
     * 获取验证码 (医生端地址)
     */
    @POST("user/sendcode")
    Call<ResponseVcodeBean> sendcode(@Body RequestBody body);

    /**
     * 更新用户资料
     */
    @POST("user/updateuserbase")
    Call<selfTestBaseData> mulUserInfo(@Body RequestBody body);

    /**
     * The reply is parsed straight into MsgCountBean, with no code/msg envelope class of its own
     * declared here.
     */
    @POST("sysmsg/count")
    Call<MsgCountBean> sysmsgCount(@Body RequestBody body);

    @POST("sys/checkversion")
    Call<UICheckVersionBean> checkversion(@Body RequestBody body);

    /**
     * 医生的评价列表
     */
    @POST("comment/list")
    Call<ResponseArgumentBean> commonList(@Body RequestBody body);

    /**
     * Orders arrive as OrderModel entries in ResponseOrderBean.DataBean.orderList.
     */
    @POST("order/list")
    Call<ResponseOrderBean> orderList(@Body RequestBody body);

    @POST("order/delete")
    Call<ResponseOrderDelBean> orderDelete(@Body RequestBody body);

    /**
     * order/checkrefund and order/refund are separate requests with separate reply types, so each
     * needs its own Call.
     */
    @POST("order/checkrefund")
    Call<ResponseCheckRefundBean> checkrefund(@Body RequestBody body);

    @POST("order/refund")
    Call<ResponseRefundBean> orderRefund(@Body RequestBody body);

    /**
     * alipayAlipayorderstr and alipayCheckalipay reply with beans that take all their fields from
     * the libconsult classes.
     */
    @POST("alipay/alipayorderstr")
    Call<ResponseAliPayBean> alipayAlipayorderstr(@Body RequestBody body);

    @POST("alipay/checkalipay")
    Call<ResponseCheckPayBean> alipayCheckalipay(@Body RequestBody body);

    /**
     * Rows come back as BillModel, the same type WoInComeAdapter renders.
     */
    @POST("bill/list")
    Call<ResponseBillBean> billList(@Body RequestBody body);

    /**
     * 上传检查单, data 里返回 lastSync
     */
    @POST("checklist/addchecklist")
    Call<ResponseAddBingLiBean> addchecklist(@Body RequestBody body);

    /**
     * The reply's data is a String-to-String map, the same shape as the medical and plan adds;
     * addusermed differs by parsing its map values as Long.
     */
    @POST("checklist/delchecklist")
    Call<selfTestBaseData<Map<String, String>>> delchecklist(@Body RequestBody body);

    /**
     * 上传病历概要, data 里返回 lastSync
     */
    @POST("medical/addmedical")
    Call<selfTestBaseData<Map<String, String>>> addmedicalgen(@Body RequestBody body);

    /**
     * 修改病历概要: 服务器的 medical/addmedical 按 medicalId 新增或更新, 修改也走它
     */
    @POST("medical/addmedical")
    Call<selfTestBaseData<Map<String, String>>> updatemedicalgen(@Body RequestBody body);

    /**
     * 新增用药计划, data 里返回 lastSync
     */
    @POST("medplan/addplan")
    Call<selfTestBaseData<Map<String, String>>> addplan(@Body RequestBody body);

    /**
     * 添加我的药品, data 里返回 lastSync
     */
    @POST("usermed/addusermed")
    Call<selfTestBaseData<Map<String, Long>>> addusermed(@Body RequestBody body);

    /**
     * 图片上传, data 为 {"0":路径,"1":路径,...}
     */
    @POST("file/uploadimgs")
    Call<ResponseUploadImageBean> uploadImgs(@Body MultipartBody body);
}
