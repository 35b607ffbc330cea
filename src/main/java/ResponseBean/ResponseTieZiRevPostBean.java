/*
 * Holds a parsed post/revlist reply: code and msg around a DataBean that carries the page count
 * and one page of comments. The nested beans expose getters only and are filled by parsing the
 * reply.
 */
package ResponseBean;

import java.util.List;

/**
 * post/revlist (帖子的评论与回复) 的返回
 */
public class ResponseTieZiRevPostBean {
    private int code;
    private String msg;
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

    /**
     * Null when the reply has no data key; check it before reading the page count or the list.
     */
    public static class DataBean {
        /**
         * 评论的总页数, 加载更多时用
         */
        private int revTotalPage;
        /**
         * Null, not empty, when the reply omits revPostList, so guard before iterating or
         * appending to a list.
         */
        private List<RevPostListBean> revPostList;

        public int getRevTotalPage() {
            return revTotalPage;
        }

        public List<RevPostListBean> getRevPostList() {
            return revPostList;
        }

        /**
         * 一条评论: 评论人, 头像, 内容和时间 (yyyy-MM-dd HH:mm:ss)
         */
        public static class RevPostListBean {
            private String username;
            private String imgStr;
            private String postContent;
            /**
             * Kept as the server's string; anyone needing a time value must parse it in the format
             * given above.
             */
            private String updateTime;

            public String getUsername() {
                return username;
            }

            public String getImgStr() {
                return imgStr;
            }

            public String getPostContent() {
                return postContent;
            }

            public String getUpdateTime() {
                return updateTime;
            }
        }
    }
}
