/*
 * Each method sends one order or Alipay request as a JSON POST to SpfUser.getBaseUrl() plus a
 * fixed path and returns nothing to its caller. It enqueues the request asynchronously, and in
 * onComplete it copies the result code and message into a new response bean and sometimes fills
 * its data. It then posts the bean on the default EventBus, so a screen only sees the outcome if
 * it is registered for that bean type. The base URL is read on every call, and none of these
 * methods uses its Context argument.
 */
package custom.wbr.com.libconsult.http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libconsult.bean.RequestAlipayBean;
import custom.wbr.com.libconsult.bean.RequestRefundBean;
import custom.wbr.com.libconsult.bean.ResponseCheckPayBean;
import custom.wbr.com.libconsult.bean.ResponseAliPayBean;
import custom.wbr.com.libconsult.bean.ResponseCheckRefundBean;
import custom.wbr.com.libconsult.bean.ResponseOrderInfoBean;
import custom.wbr.com.libconsult.bean.ResponseRefundBean;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.GsonUtils;

/**
 * Holds no fields, so one instance can serve any number of concurrent requests.
 */
public class OrderManagerApi {

    //获取订单详情
    public void orderSelect(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "order/select2")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // A new bean is built for every response, so subscribers never share or
                        // mutate a previous result.
                        ResponseOrderInfoBean model = new ResponseOrderInfoBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        // The anonymous TypeToken subclass keeps DataBean as a reflected Type that
                        // convert can deserialize the data field into.
                        model.setData(result.convert(new TypeToken<ResponseOrderInfoBean.DataBean>() {
                        }.getType()));
                        EventBus.getDefault().post(model);
                    }
                });
    }

    /**
     * Posts the map to order/checkrefund and answers with a ResponseCheckRefundBean whose data is
     * a single integer taken from the raw body.
     */
    public void checkrefund(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "order/checkrefund")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        ResponseCheckRefundBean model = new ResponseCheckRefundBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        try {
                            // "data" is read straight from the raw body as an int. If the body or
                            // "data" cannot be read, data is left unset and the bean is still posted.
                            model.setData(JsonParser.parseString(result.getRaw()).getAsJsonObject().get("data").getAsInt());
                        } catch (RuntimeException e) {
                            // This catch covers a body that is not a JSON object, a missing "data"
                            // (get returns null, so getAsInt throws NullPointerException) and
                            // "data": null (JsonNull rejects getAsInt).
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(model);
                    }
                });
    }

    public void alipayAlipayorderstr(Context context, RequestAlipayBean params) {
        // The body is built by hand, so only orderId, buyCost and goodsName are sent, nested as
        // {"order":{"orderId":…,"buyCost":…},"userGoods":{"goodsName":…}}.
        JsonObject jsonObject = new JsonObject();
        JsonObject order = new JsonObject();
        JsonObject userGoods = new JsonObject();
        // params.getOrder() and params.getUserGoods() must be non-null, otherwise a
        // NullPointerException is thrown here before any request is made.
        order.addProperty("orderId", params.getOrder().getOrderId());
        order.addProperty("buyCost", params.getOrder().getBuyCost());

        userGoods.addProperty("goodsName", params.getUserGoods().getGoodsName());
        jsonObject.add("order", order);
        jsonObject.add("userGoods", userGoods);
        // Unlike the map-based calls, this passes an already serialized JSON string to upJson.
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "alipay/alipayorderstr")
                .upJson(jsonObject.toString())
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // data is the order string handed to the Alipay SDK; the pay screens
                        // (FragmentConsult, OrderInfoActivity) wait for a ResponseAliPayBean.
                        ResponseAliPayBean model = new ResponseAliPayBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        // Data is converted as a plain String rather than a typed bean.
                        model.setData(result.convert(String.class));
                        EventBus.getDefault().post(model);
                    }
                });
    }

    //检查支付结果
    public void alipayCheckalipay(Context context, Map<String, Object> map) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "alipay/checkalipay")
                .upJson(map)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // No data is filled here, so subscribers can judge the payment check only
                        // by code and msg.
                        ResponseCheckPayBean model = new ResponseCheckPayBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());

                        EventBus.getDefault().post(model);
                    }
                });
    }

    //支付订单退款
    public void orderRefund(Context context, RequestRefundBean requestRefundBean) {
        // The whole RequestRefundBean is serialized with GsonUtils, so every field it holds goes
        // into the body.
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "order/refund")
                .upJson(GsonUtils.toJson(requestRefundBean, RequestRefundBean.class))
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // Like the payment check, the refund answer carries only code and msg.
                        ResponseRefundBean model = new ResponseRefundBean();
                        model.setCode(result.getResultCode());
                        model.setMsg(result.getResultMsg());
                        EventBus.getDefault().post(model);
                    }
                });
    }
}
