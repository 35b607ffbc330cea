/*
 * Holds a parsed comment/list reply: a code and msg envelope around a DataBean that carries the
 * page count and the comments. The nested beans have getters only, so they are filled by parsing
 * the reply, not by app code.
 */
package ResponseBean;

import java.util.List;

/**
 * comment/list (医生的评价) 的返回
 */
public class ResponseArgumentBean {
    private int code;
    private String msg;
    /**
     * Stays null when the reply has no data key, so check it before calling getCommentList.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Page count as the server reports it; a primitive, so it reads 0 when the key is absent.
         */
        private int totalPage;
        /**
         * Null, not empty, when the reply omits commentList.
         */
        private List<CommentListBean> commentList;

        public int getTotalPage() {
            return totalPage;
        }

        public List<CommentListBean> getCommentList() {
            return commentList;
        }

        /**
         * 一条评价: 评价人, 头像, 内容, 综合评分(1-5)和时间
         */
        public static class CommentListBean {
            private String realname;
            private String imgStr;
            private String postContent;
            private int synScore;
            private String updateTime;

            public String getRealname() {
                return realname;
            }

            public String getImgStr() {
                return imgStr;
            }

            public String getPostContent() {
                return postContent;
            }

            public int getSynScore() {
                return synScore;
            }

            public String getUpdateTime() {
                return updateTime;
            }
        }
    }
}
