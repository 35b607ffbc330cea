/*
 * Issues the order, refund, bill and Alipay requests, each as a JSON POST body queued on the
 * shared BRZApplication.retrofit, and publishes the result on the default EventBus instead of
 * returning it. Five methods take a loose map that Gson serializes as is; the payment-string and
 * refund methods serialize a request bean. Each method posts one bean type on every path, the
 * server's reply on success and a locally built instance with code -1 and the error message on
 * failure, so a subscriber tells the endpoints apart by event type and local errors by code -1.
 */
package com.dranotra.dell.brz002.manager;

import Interface.IHttpRequest;

import RequestBean.RequestAlipayBean;
import RequestBean.RequestRefundBean;

import ResponseBean.ResponseAliPayBean;
import ResponseBean.ResponseBillBean;
import ResponseBean.ResponseCheckPayBean;
import ResponseBean.ResponseCheckRefundBean;
import ResponseBean.ResponseOrderBean;
import ResponseBean.ResponseOrderDelBean;
import ResponseBean.ResponseRefundBean;

import com.dranotra.dell.brz002.activity.BRZApplication;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderManagerApi {

    /**
     * The map becomes the JSON object sent as the body; with Gson, a map {"page": 1} is written as
     * {"page":1}, values serialized by their runtime type. The call returns at once; the list
     * arrives later as a ResponseOrderBean event.
     */
    public void orderList(Map<String,Object> map) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .orderList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<ResponseOrderBean>() {
                    @Override
                    public void onFailure(Call<ResponseOrderBean> call, Throwable t) {
                        // Covers no connection, timeouts and a reply Gson could not parse;
                        // t.getMessage() may be null for some throwables, so msg can be empty of
                        // text.
                        ResponseOrderBean responseOrderBean = new ResponseOrderBean();
                        responseOrderBean.setCode(-1);
                        responseOrderBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseOrderBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseOrderBean> call, Response<ResponseOrderBean> response) {
                        ResponseOrderBean responseOrderBean = new ResponseOrderBean();
                        try {
                            // The parsed reply is posted unchanged, including whatever code the
                            // server returned, so only the local error paths guarantee code -1.
                            responseOrderBean = response.body();
                            EventBus.getDefault().post(responseOrderBean);
                        }catch (Exception e) {
                            // A new bean is built here because the variable may already hold the
                            // server's reply when the exception is raised.
                            responseOrderBean = new ResponseOrderBean();
                            responseOrderBean.setCode(-1);
                            responseOrderBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseOrderBean);
                        }
                    }
                });
    }

    /**
     * Same request shape as orderList; the map must carry whatever fields the delete endpoint
     * expects, since nothing is checked before sending.
     */
    public void delOrder(Map<String,Object> map) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .orderDelete(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<ResponseOrderDelBean>() {
                    @Override
                    public void onFailure(Call<ResponseOrderDelBean> call, Throwable t) {
                        // Delete failures are published as ResponseOrderDelBean, the same type as
                        // success, so the subscriber checks code rather than the event type.
                        ResponseOrderDelBean responseOrderDelBean = new ResponseOrderDelBean();
                        responseOrderDelBean.setCode(-1);
                        responseOrderDelBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseOrderDelBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseOrderDelBean> call, Response<ResponseOrderDelBean> response) {
                        ResponseOrderDelBean responseOrderDelBean = new ResponseOrderDelBean();
                        try {
                            responseOrderDelBean = response.body();
                            EventBus.getDefault().post(responseOrderDelBean);
                        }catch (Exception e) {
                            responseOrderDelBean = new ResponseOrderDelBean();
                            responseOrderDelBean.setCode(-1);
                            responseOrderDelBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseOrderDelBean);
                        }
                    }
                });
    }

    /**
     * Asks the server about a refund's state; the answer is published as a
     * ResponseCheckRefundBean, whose fields come straight from the server's JSON.
     */
    public void checkrefund(Map<String,Object> map) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .checkrefund(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<ResponseCheckRefundBean>() {
                    @Override
                    public void onFailure(Call<ResponseCheckRefundBean> call, Throwable t) {
                        ResponseCheckRefundBean responseCheckRefundBean = new ResponseCheckRefundBean();
                        responseCheckRefundBean.setCode(-1);
                        responseCheckRefundBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseCheckRefundBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseCheckRefundBean> call, Response<ResponseCheckRefundBean> response) {
                        ResponseCheckRefundBean responseCheckRefundBean = new ResponseCheckRefundBean();
                        try {
                            responseCheckRefundBean = response.body();
                            EventBus.getDefault().post(responseCheckRefundBean);
                        }catch (Exception e){
                            // Exceptions thrown while handling the reply end up here and are
                            // reported with code -1, just like a transport failure in onFailure.
                            responseCheckRefundBean = new ResponseCheckRefundBean();
                            responseCheckRefundBean.setCode(-1);
                            responseCheckRefundBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseCheckRefundBean);
                        }
                    }
                });
    }

    /**
     * Gson writes the bean's fields as JSON keys and, by default, leaves out fields that are null,
     * so unset request fields are not sent at all.
     */
    public void alipayAlipayorderstr(RequestAlipayBean bean) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .alipayAlipayorderstr(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(bean)))
                .enqueue(new Callback<ResponseAliPayBean>() {
                    @Override
                    public void onFailure(Call<ResponseAliPayBean> call, Throwable t) {
                        ResponseAliPayBean responseAliPayBean = new ResponseAliPayBean();
                        responseAliPayBean.setCode(-1);
                        responseAliPayBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseAliPayBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseAliPayBean> call, Response<ResponseAliPayBean> response) {
                        ResponseAliPayBean responseAliPayBean = new ResponseAliPayBean();
                        try {
                            // The reply is posted unchanged; whatever the subscriber later hands
                            // to the Alipay client comes from this bean's fields.
                            responseAliPayBean = response.body();
                            EventBus.getDefault().post(responseAliPayBean);
                        }catch (Exception e){
                            responseAliPayBean = new ResponseAliPayBean();
                            responseAliPayBean.setCode(-1);
                            responseAliPayBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseAliPayBean);
                        }
                    }
                });
    }

    /**
     * 查询支付宝支付状态
     * @param map
     */
    public void alipayCheckalipay(Map<String,Object> map) {

        // Same request shape as alipayAlipayorderstr's reply path but with a map body; it can be
        // called again to poll, and each call posts one more ResponseCheckPayBean event.
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .alipayCheckalipay(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<ResponseCheckPayBean>() {
                    @Override
                    public void onFailure(Call<ResponseCheckPayBean> call, Throwable t) {
                        ResponseCheckPayBean  responseCheckPayBean= new ResponseCheckPayBean();
                        responseCheckPayBean.setCode(-1);
                        responseCheckPayBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseCheckPayBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseCheckPayBean> call, Response<ResponseCheckPayBean> response) {
                        ResponseCheckPayBean responseCheckPayBean= new ResponseCheckPayBean();
                        try {
                            responseCheckPayBean = response.body();
                            EventBus.getDefault().post(responseCheckPayBean);
                        }catch (Exception e){
                            responseCheckPayBean = new ResponseCheckPayBean();
                            responseCheckPayBean.setCode(-1);
                            responseCheckPayBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseCheckPayBean);
                        }
                    }
                });
    }

    /**
     * Bill list request; each call posts exactly one ResponseBillBean event, success or not, so a
     * subscriber can stop a loading state on any ResponseBillBean it receives.
     */
    public void billList(Map<String,Object> map) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .billList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map)))
                .enqueue(new Callback<ResponseBillBean>() {
                    @Override
                    public void onFailure(Call<ResponseBillBean> call, Throwable t) {
                        ResponseBillBean responseBillBean = new ResponseBillBean();
                        responseBillBean.setCode(-1);
                        responseBillBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseBillBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseBillBean> call, Response<ResponseBillBean> response) {
                        ResponseBillBean responseBillBean = new ResponseBillBean();
                        try {
                            responseBillBean = response.body();
                            EventBus.getDefault().post(responseBillBean);
                        }catch (Exception e) {
                            responseBillBean = new ResponseBillBean();
                            responseBillBean.setCode(-1);
                            responseBillBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseBillBean);
                        }
                    }
                });
    }

    /**
     * The refund request bean is serialized whole by Gson, so its field names must match what the
     * server expects.
     */
    public void orderRefund(RequestRefundBean bean) {
        Gson gson = new Gson();
        BRZApplication.retrofit.create(IHttpRequest.class)
                .orderRefund(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(bean)))
                .enqueue(new Callback<ResponseRefundBean>() {
                    @Override
                    public void onFailure(Call<ResponseRefundBean> call, Throwable t) {
                        ResponseRefundBean responseBean = new ResponseRefundBean();
                        responseBean.setCode(-1);
                        responseBean.setMsg(t.getMessage());
                        EventBus.getDefault().post(responseBean);
                    }

                    @Override
                    public void onResponse(Call<ResponseRefundBean> call, Response<ResponseRefundBean> response) {
                        ResponseRefundBean responseBean = new ResponseRefundBean();
                        try {
                            responseBean = response.body();
                            EventBus.getDefault().post(responseBean);
                        }catch (Exception e){
                            // A fresh bean is used so the error event never carries half of a
                            // server reply.
                            responseBean = new ResponseRefundBean();
                            responseBean.setCode(-1);
                            responseBean.setMsg(e.getMessage());
                            EventBus.getDefault().post(responseBean);
                        }
                    }
                });
    }
}
