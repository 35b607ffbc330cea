/*
 * Sends the post actions (like, unlike, report, reply) and the reads for a user's posts, a post's
 * detail and its comments. Every method posts params as JSON to a path under the SpfUser base URL.
 * Each hands the answer to EventBus as a bean carrying code and message, and the three reads also
 * parse the body into the bean's DataBean. Unlike and report both answer with selfTestBaseData, so
 * one subscriber to that type receives both.
 */
package com.dranotra.dell.brz002.manager;

import ResponseBean.ResponseTieZiInfoBean;
import ResponseBean.ResponseTieZiRevBean;
import ResponseBean.ResponseTieZiRevPostBean;
import ResponseBean.ResponseTieZiZanBean;
import ResponseBean.ResponseWoTieZiBean;

import bean.selfTestBaseData;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;

/**
 * Holds no state; subscribers for the matching bean type must be registered before a call, since a
 * plain EventBus post reaches only current subscribers.
 */
public class TieZilManagerApi {


    /**
     * 点赞
     */
    public void likeAdd(Map<String, Object> params) {
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // The body is not parsed for a like; data gets an empty string and subscribers
                // read the outcome from code and msg.
                ResponseTieZiZanBean responseTieZiZanBean = new ResponseTieZiZanBean();
                responseTieZiZanBean.setCode(result.getResultCode());
                responseTieZiZanBean.setMsg(result.getResultMsg());
                responseTieZiZanBean.setData("");
                EventBus.getDefault().post(responseTieZiZanBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "post/like")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }

    /**
     * 取消赞
     */
    public void likeDelete(Map<String, Object> params) {
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // Unlike has no bean of its own and shares selfTestBaseData with report, so a
                // subscriber handling that type must know which of the two requests is
                // outstanding.
                selfTestBaseData baseData = new selfTestBaseData();
                baseData.setCode(result.getResultCode());
                baseData.setMsg(result.getResultMsg());
                baseData.setData("");
                EventBus.getDefault().post(baseData);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "post/notlike")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }

    /**
     * 举报
     */
    public void report(Map<String, Object> params) {
        // The params go to post/report unchanged; the method returns once the call is queued.
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // Answered on the shared base data type, which the report screen takes.
                selfTestBaseData baseData = new selfTestBaseData();
                baseData.setCode(result.getResultCode());
                baseData.setMsg(result.getResultMsg());
                baseData.setData("");
                EventBus.getDefault().post(baseData);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "post/report")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }

    /**
     * 查询个人帖子
     */
    public void postPrivate(Map<String, Object> params) {
        // The list comes from the collect/collectlist path, and its body is parsed into
        // ResponseWoTieZiBean.DataBean.
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResponseWoTieZiBean responseWoTieZiBean = new ResponseWoTieZiBean();
                // convert builds DataBean from the body using the TypeToken's full generic type;
                // whatever it returns is stored as is, and code and msg are copied regardless.
                ResponseWoTieZiBean.DataBean jsonData = (ResponseWoTieZiBean.DataBean) result.convert(new TypeToken<ResponseWoTieZiBean.DataBean>() {
                }.getType());
                responseWoTieZiBean.setCode(result.getResultCode());
                responseWoTieZiBean.setMsg(result.getResultMsg());
                responseWoTieZiBean.setData(jsonData);
                EventBus.getDefault().post(responseWoTieZiBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "collect/collectlist")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }

    /**
     * 查询帖子信息
     */
    public void postSelect(Map<String, Object> params) {
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResponseTieZiInfoBean responseTieZiInfoBean = new ResponseTieZiInfoBean();
                // Same order as the other reads: the body is converted first, then code, message
                // and data go out together in one bean.
                ResponseTieZiInfoBean.DataBean jsonData = (ResponseTieZiInfoBean.DataBean) result.convert(new TypeToken<ResponseTieZiInfoBean.DataBean>() {
                }.getType());
                responseTieZiInfoBean.setCode(result.getResultCode());
                responseTieZiInfoBean.setMsg(result.getResultMsg());
                responseTieZiInfoBean.setData(jsonData);
                EventBus.getDefault().post(responseTieZiInfoBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "post/detail")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }


    /**
     * 查询帖子的评论与回复
     */
    public void postRevlist(Map<String, Object> params) {
        // Comments and their replies arrive together in one DataBean; any paging or filtering is
        // whatever the caller puts in params.
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResponseTieZiRevPostBean responseTieZiRevPostBean = new ResponseTieZiRevPostBean();
                // The TypeToken must name this bean's own DataBean; naming another bean's DataBean
                // would make the cast fail at runtime.
                ResponseTieZiRevPostBean.DataBean jsonData = (ResponseTieZiRevPostBean.DataBean) result.convert(new TypeToken<ResponseTieZiRevPostBean.DataBean>() {
                }.getType());
                responseTieZiRevPostBean.setCode(result.getResultCode());
                responseTieZiRevPostBean.setMsg(result.getResultMsg());
                responseTieZiRevPostBean.setData(jsonData);
                EventBus.getDefault().post(responseTieZiRevPostBean);
            }
        };
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "post/revlist")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }

    /**
     * 回复
     */
    public void postRev(Map<String, Object> params) {
        // A reply goes to post/review and, like the other actions, carries no parsed payload back.
        BaseResultCall baseResultCall = new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                ResponseTieZiRevBean responseTieZiRevBean = new ResponseTieZiRevBean();
                responseTieZiRevBean.setCode(result.getResultCode());
                responseTieZiRevBean.setMsg(result.getResultMsg());
                // Subscribers to ResponseTieZiRevBean see only code and msg; data is always the
                // empty string here.
                responseTieZiRevBean.setData("");
                EventBus.getDefault().post(responseTieZiRevBean);
            }
        };
        // Read per call and joined with no separator, as in every method of this class.
        String mainUrl = SpfUser.getBaseUrl();
        OkNet
                .post()
                .url(mainUrl + "post/review")
                .upJson(params)
                .build()
                .enqueue(baseResultCall);
    }
}
