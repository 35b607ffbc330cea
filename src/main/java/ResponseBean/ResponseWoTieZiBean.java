/*
 * Holds a parsed collect/collectlist reply for posts: code and msg around a DataBean whose
 * postList holds the posts. Each post carries its id, title, content, time, like and comment
 * counts and image list. Nested beans expose getters only, so they are filled by parsing the
 * reply.
 */
package ResponseBean;

import java.util.List;

/**
 * collect/collectlist 按帖子查询 (collectType "03") 的返回
 */
public class ResponseWoTieZiBean {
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
     * Null when the reply has no data key; getPostList then cannot be reached, so check it first.
     */
    public static class DataBean {
        private List<PostListBean> postList;

        public List<PostListBean> getPostList() {
            return postList;
        }

        /**
         * 列表里的一个帖子
         */
        public static class PostListBean {
            /**
             * A long, so post ids beyond the int range parse without loss.
             */
            private long postId;
            private String postTitle;
            private String postContent;
            private String updateTime;
            /**
             * Counts are primitives and read 0 when the reply omits them.
             */
            private int likeCount;
            private int revCount;
            /**
             * Null when a post comes back with no imgRelates key; guard before indexing into it.
             */
            private List<ImgRelatesBean> imgRelates;

            public long getPostId() {
                return postId;
            }

            public String getPostTitle() {
                return postTitle;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public int getLikeCount() {
                return likeCount;
            }

            public int getRevCount() {
                return revCount;
            }

            public List<ImgRelatesBean> getImgRelates() {
                return imgRelates;
            }

            /**
             * 帖子的图片: imgStr 小图, imgUrl 大图
             */
            public static class ImgRelatesBean {
                private String imgStr;
                /**
                 * Only imgStr has a getter; imgUrl is filled from the reply but cannot be read
                 * from this class.
                 */
                private String imgUrl;

                public String getImgStr() {
                    return imgStr;
                }
            }
        }
    }
}
