package bean;

import ResponseBean.ResponseTieZiInfoBean;

/**
 * post/detail 的 parentPost (和帖子详情是同一个结构)
 */
public class SectionParentBean extends ResponseTieZiInfoBean.DataBean.ParentPostBean {
}
