/*
 * Each method wraps one consultation endpoint: comments, message pull and send, record list and
 * delete, starting a consult, and the case list. Every call POSTs JSON to SpfUser.getBaseUrl()
 * plus a path and enqueues it asynchronously. In onComplete it turns the BaseResult into a new
 * response bean, copying code and message and filling data in one of three ways: a typed
 * conversion, a fixed empty string, or a number parsed from the raw body. The bean is then posted
 * on the default EventBus, which is the only way a result reaches the caller. Only consultsetStart
 * uses its Context, and only to build its body.
 */
package custom.wbr.com.libconsult.http;

import android.content.Context;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libconsult.bean.ResponseCommentAddBean;
import custom.wbr.com.libconsult.bean.ResponseConsultBean;
import custom.wbr.com.libconsult.bean.ResponseConsultMsgBean;
import custom.wbr.com.libconsult.bean.ResponseConsultMsgSendBean;
import custom.wbr.com.libconsult.bean.ResponseConsultRecordBean;
import custom.wbr.com.libconsult.bean.ResponseConsultRecordDelBean;
import custom.wbr.com.libconsult.bean.SickListBean;
import custom.wbr.com.libdb.ConsultParams;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;

/**
 * Holds no state, so calls from different screens do not interfere except through the shared
 * EventBus.
 */
public class ZiXunManagerApi {

    //问诊记录评论接口
    public void commentAdd(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "comment/add")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        ResponseCommentAddBean model = new ResponseCommentAddBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        // Data is always the empty string whatever the body holds, so subscribers
                        // act on code and msg alone.
                        model.setData("");
                        EventBus.getDefault().post(model);
                    }
                });
    }

    //问诊对话信息拉取
    public void consultmsgList(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "consultmsg/list")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        ResponseConsultMsgBean model = new ResponseConsultMsgBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        // The TypeToken captures ResponseConsultMsgBean.DataBean so convert
                        // deserializes the message list into that nested type.
                        model.setData(result.convert(new TypeToken<ResponseConsultMsgBean.DataBean>() {
                        }.getType()));
                        EventBus.getDefault().post(model);
                    }
                });
    }

    //接诊，开始诊断或转诊等
    public void consultmsgSend(Context context, Map<String, Object> map) {
        // Posts to consultmsg/send3 and answers with a ResponseConsultMsgSendBean whose data is a
        // long taken from the raw body.
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "consultmsg/send3")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        ResponseConsultMsgSendBean model = new ResponseConsultMsgSendBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        // Declared outside the try so the 0 fallback survives the catch and
                        // setData runs on every path.
                        long data = 0;
                        try {
                            // "data" is read as a long. A missing or non-numeric field leaves
                            // data at 0 and the bean is still posted.
                            data = JsonParser.parseString(result.getRaw()).getAsJsonObject().get("data").getAsLong();
                        } catch (RuntimeException e) {
                            // Catching RuntimeException covers a non-object body, a missing "data"
                            // (NullPointerException from get) and a non-numeric string
                            // (NumberFormatException).
                            e.printStackTrace();
                        }
                        model.setData(data);
                        EventBus.getDefault().post(model);
                    }
                });
    }

    //问诊记录删除接口（隐藏）
    public void consultrecordDelete(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "consultrecord/delete")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        ResponseConsultRecordDelBean model = new ResponseConsultRecordDelBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        // As with commentAdd, a fixed empty string is posted as data, so only code
                        // and msg report the outcome of the delete.
                        model.setData("");
                        EventBus.getDefault().post(model);
                    }
                });
    }

    //问诊记录拉取接口
    public void consultrecordList(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "consultrecord/list")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        ResponseConsultRecordBean model = new ResponseConsultRecordBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());

                        // Data becomes a ResponseConsultRecordBean.DataBean; subscribers get code
                        // and msg together with the converted record list.
                        model.setData(result.convert(new TypeToken<ResponseConsultRecordBean.DataBean>() {
                        }.getType()));
                        EventBus.getDefault().post(model);
                    }
                });
    }

    //发起问诊接口
    public void consultsetStart(Context context, ConsultParams consultParams) {
        // The body comes from ConsultParams.toJsonObject(context) rather than a map, which is why
        // this call needs a real Context.
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "consult/start2")
                .upJson(consultParams.toJsonObject(context).toString())
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        ResponseConsultBean model = new ResponseConsultBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        // The start response is converted into ResponseConsultBean.DataBean
                        // through the same TypeToken pattern as the list calls.
                        model.setData(result.convert(new TypeToken<ResponseConsultBean.DataBean>() {
                        }.getType()));
                        EventBus.getDefault().post(model);
                    }
                });
    }

    //请求病例胶囊
    public void sickmsglist(Context context, Map<String, Object> map) {
        // Posts to form/sickmsglist and delivers a SickListBean whose data is converted to
        // SickListBean.DataBean.
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "form/sickmsglist")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        SickListBean model = new SickListBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        model.setData(result.convert(new TypeToken<SickListBean.DataBean>() {
                        }.getType()));
                        EventBus.getDefault().post(model);
                    }
                });
    }
}
