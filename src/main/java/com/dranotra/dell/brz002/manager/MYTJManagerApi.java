/*
 * Sends the follow, collect and consult-count requests to the server and reports each answer on
 * the default EventBus. Every method posts its params as JSON to a path appended to the base URL
 * from SpfUser, queues the call and returns nothing. Its callback later fills a response bean
 * whose type is specific to that request. Callers must register subscribers for that bean type
 * before calling.
 */
package com.dranotra.dell.brz002.manager;

import ResponseBean.ResponseCollectBean;
import ResponseBean.ResponseConsultCountBean;
import ResponseBean.ResponseDelCollectBean;

import bean.ResonseFollowApplyBean;
import bean.ResonseFollowDeleteBean;
import bean.ResponseFollowListBean;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;

/**
 * Holds no fields, so one instance can serve any number of calls; no method depends on another
 * having run first.
 */
public class MYTJManagerApi {

    /**
     * 1、我的关注-添加
     */
    public void followApply(Map<String, Object> params) {

        // Copies only the result code and message onto the bean and never reads the body, so
        // subscribers learn the outcome from the code alone.
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResonseFollowApplyBean responseFollowApplyBean = new ResonseFollowApplyBean();
                responseFollowApplyBean.setCode(result.getResultCode());
                responseFollowApplyBean.setMsg(result.getResultMsg());
                // Only subscribers already registered for ResonseFollowApplyBean receive this,
                // because a plain post is not sticky and an answer that arrives earlier is lost to
                // later registrants.
                EventBus.getDefault().post(responseFollowApplyBean);
            }
        };
        // The base URL is read on every call, so a changed value applies to the next request; the
        // path is appended with no separator, so the stored URL has to end in a slash.
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "follow/add")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }


    /**
     * 2、我的关注-删除
     */
    public void followDelete(Map<String, Object> params) {

        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResonseFollowDeleteBean responseFollowDeleteBean = new ResonseFollowDeleteBean();
                responseFollowDeleteBean.setCode(result.getResultCode());
                responseFollowDeleteBean.setMsg(result.getResultMsg());
                EventBus.getDefault().post(responseFollowDeleteBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "follow/delete")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }


    /**
     * 3、我的关注-查询
     */
    public void followList(Map<String, Object> params) {

        // Unlike add and delete, the list query also parses the response body into the bean's
        // data.
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResponseFollowListBean responseFollowListBean = new ResponseFollowListBean();
                // convert parses the body into DataBean using the full generic type from the
                // TypeToken; the cast narrows its broader return type, and code and msg are copied
                // whatever convert yields.
                ResponseFollowListBean.DataBean jsonData = (ResponseFollowListBean.DataBean) result.convert(new TypeToken<ResponseFollowListBean.DataBean>() {
                }.getType());
                responseFollowListBean.setCode(result.getResultCode());
                responseFollowListBean.setMsg(result.getResultMsg());
                responseFollowListBean.setData(jsonData);
                EventBus.getDefault().post(responseFollowListBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "follow/listbypage")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }

    /**
     * 4、问诊数量
     */
    public void consultCount(Map<String, Object> params) {

        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResponseConsultCountBean responseConsultCountBean = new ResponseConsultCountBean();
                // Stays 0 unless the parse below succeeds, so subscribers always receive a number.
                int count = 0;
                try {
                    // Reads the top-level "data" field of the raw body as an int, so a body with
                    // "data": 7 gives 7; a missing field makes get return null, and the resulting
                    // exception also leaves 0.
                    count = JsonParser.parseString(result.getRaw()).getAsJsonObject().get("data").getAsInt();
                } catch (Exception e) {
                    // unparsable response leaves the count at 0
                }
                responseConsultCountBean.setCode(result.getResultCode());
                responseConsultCountBean.setMsg(result.getResultMsg());
                responseConsultCountBean.setData(count);
                EventBus.getDefault().post(responseConsultCountBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "consult/sumcount")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }

    /**
     * 5、我的收藏-添加
     */
    public void addcollect(Map<String, Object> params) {

        // Collect add and delete follow the follow pair exactly, each with its own bean type so a
        // subscriber can tell the two answers apart.
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResponseCollectBean responseCollectBean = new ResponseCollectBean();
                responseCollectBean.setCode(result.getResultCode());
                responseCollectBean.setMsg(result.getResultMsg());
                EventBus.getDefault().post(responseCollectBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "collect/addcollect")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }

    /**
     * 6、我的收藏-删除
     */
    public void delcollect(Map<String, Object> params) {

        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResponseDelCollectBean responseDelCollectBean = new ResponseDelCollectBean();
                responseDelCollectBean.setCode(result.getResultCode());
                responseDelCollectBean.setMsg(result.getResultMsg());
                EventBus.getDefault().post(responseDelCollectBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "collect/delcollect")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }


}
