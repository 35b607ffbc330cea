/*
 * Wraps the feedback list of FeedBackBean items, which can be read only through getSugList.
 */
package bean;

import java.util.List;

/**
 * sug/suglist 的 data: 我的反馈列表
 */
public class FeedbackModel {
    private List<FeedBackBean> sugList;

    public List<FeedBackBean> getSugList() {
        return sugList;
    }
}
