/*
 * Retrofit declaration of the consultation service's POST endpoints: starting consultations,
 * message lists and sending, questionnaire forms, orders, Alipay order strings and payment checks,
 * refunds, consultation records, comments, doctor info and medical records. Each method takes a
 * RequestBody the caller has already built and sends it unchanged as the request body. It returns
 * a Call that has not started, so the caller must execute or enqueue it. The response is mapped
 * onto the named bean type by the converter set on the Retrofit instance that creates this
 * interface.
 */
package custom.wbr.com.libconsult.http;

import custom.wbr.com.libconsult.bean.GetMsgBean;
import custom.wbr.com.libconsult.bean.ResponseAliPayBean;
import custom.wbr.com.libconsult.bean.ResponseCheckPayBean;
import custom.wbr.com.libconsult.bean.ResponseCheckRefundBean;
import custom.wbr.com.libconsult.bean.ResponseCommentAddBean;
import custom.wbr.com.libconsult.bean.ResponseConsultBean;
import custom.wbr.com.libconsult.bean.ResponseConsultMsgBean;
import custom.wbr.com.libconsult.bean.ResponseConsultMsgSendBean;
import custom.wbr.com.libconsult.bean.ResponseConsultRecordBean;
import custom.wbr.com.libconsult.bean.ResponseConsultRecordDelBean;
import custom.wbr.com.libconsult.bean.ResponseDoctorInfoBean;
import custom.wbr.com.libconsult.bean.ResponseOrderInfoBean;
import custom.wbr.com.libconsult.bean.ResponseRefundBean;
import custom.wbr.com.libconsult.bean.ResponseWenZhenDanBean;
import custom.wbr.com.libconsult.bean.SickListBean;
import custom.wbr.com.libnewwork.BaseData;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths without a leading slash are resolved relative to the base URL of the Retrofit instance
 * that creates this interface.
 */
public interface IHttpRequest {


    @POST("consult/start2")
    Call<ResponseConsultBean> consultStart(@Body RequestBody body);

    @POST("consultmsg/list")
    Call<ResponseConsultMsgBean> consultmsgList(@Body RequestBody body);

    @POST("form/select2")
    Call<ResponseWenZhenDanBean> formSelect(@Body RequestBody body);


    @POST("order/select2")
    Call<ResponseOrderInfoBean> orderSelect(@Body RequestBody body);


    @POST("alipay/alipayorderstr")
    Call<ResponseAliPayBean> alipayAlipayorderstr(@Body RequestBody body);


    @POST("alipay/checkalipay")
    Call<ResponseCheckPayBean> alipayCheckalipay(@Body RequestBody body);

    @POST("consultmsg/send3")
    Call<ResponseConsultMsgSendBean> consultmsgSend(@Body RequestBody body);

    @POST("order/refund")
    Call<ResponseRefundBean> orderRefund(@Body RequestBody body);


    @POST("consultrecord/list")
    Call<ResponseConsultRecordBean> consultrecordList(@Body RequestBody body);


    /**
     * The leading slash makes Retrofit resolve this path from the host root of the base URL,
     * dropping any path segments of the base URL, unlike the relative paths around it.
     */
    @POST("/consultrecord/delete")
    Call<ResponseConsultRecordDelBean> consultrecordDelete(@Body RequestBody body);


    @POST(" comment/add")
    Call<ResponseCommentAddBean> commentAdd(@Body RequestBody body);

    @POST("order/checkrefund")
    Call<ResponseCheckRefundBean> checkrefund(@Body RequestBody body);

    /**
     * Returns the shared BaseData wrapper with no typed payload, so only its common fields are
     * read.
     */
    @POST("consultrecord/off")
    Call<BaseData> consultrecordOff(@Body RequestBody body);

    @POST("doctor/doctorinfo")
    Call<ResponseDoctorInfoBean> doctorinfo(@Body RequestBody body);

    /**
     * The payload is declared as a string-to-string map inside the BaseData wrapper.
     */
    @POST("medical/addmedical")
    Call<BaseData<Map<String, String>>> addmedicalgen(@Body RequestBody body);


    @POST("form/sickmsglist")
    Call<SickListBean> sickmsglist(@Body RequestBody body);


    /**
     * Paged variant of the message list, answered with its own GetMsgBean type.
     */
    @POST("consultmsg/listbypage")
    Call<GetMsgBean> listbypage(@Body RequestBody body);

}
