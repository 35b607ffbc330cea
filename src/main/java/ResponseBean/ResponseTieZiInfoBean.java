/*
 * Holds a server response as a status code, a message and a data payload, nested three levels
 * deep. The outer class wraps a DataBean, which wraps one ParentPostBean, which in turn holds a
 * list of ImgRelatesBean entries. Every class is a plain mutable holder built with no arguments,
 * with one getter and setter pair per field. No method validates, copies or converts anything, so
 * values are read back exactly as stored. Fields that are never set keep Java defaults: null for
 * objects and lists, 0 for numbers and false for booleans.
 */
package ResponseBean;

import java.util.List;

/**
 * Top-level envelope. Readers reach post fields through getData().getParentPost(), and either step
 * can return null when that level was never set.
 */
public class ResponseTieZiInfoBean {

    /**
     * Stored as given. Nothing in these classes attaches meaning to particular values, so checking
     * success is left to the caller.
     */
    private int code;
    /**
     * Null until setData is called, so callers must check it before reading the nested post.
     */
    private DataBean data;
    private String msg;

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
     * Declared static so it can be created without an enclosing ResponseTieZiInfoBean instance;
     * the nested beans below follow the same rule.
     */
    public static class DataBean {

        /**
         * The only member of this level; it stays null when the payload carries no post.
         */
        private ParentPostBean parentPost;

        public ParentPostBean getParentPost() {
            return parentPost;
        }

        public void setParentPost(ParentPostBean parentPost) {
            this.parentPost = parentPost;
        }

        /**
         * Flat holder for one post's fields. Numeric counters and flags are primitives, so an
         * unset value reads as 0 or false rather than null. Many other fields are typed Object,
         * which accepts any value and gives it no type.
         */
        public static class ParentPostBean {

            private boolean collectFlag;
            /**
             * A long, like postId, so values beyond the int range fit without overflow.
             */
            private long createId;
            private String createTime;
            /**
             * This is the first of several Object-typed fields. Each must be checked with
             * instanceof before casting, because the setter accepts any value.
             */
            private Object imgSize;
            private Object imgStr;
            private Object imgUrl;
            /**
             * Counters are int and default to 0, so a post with no likes and a post whose count
             * was never set look the same.
             */
            private int likeCount;
            private boolean likeFlag;
            private int lookCount;
            private int markNum;
            private Object onlyRevId;
            private Object orderByStr;
            private Object orderByVal;
            private Object page;
            private String postContent;
            private String postHtml;
            /**
             * Kept alongside postIdStr below with no link between them. Setting one never updates
             * the other, so the two can disagree.
             */
            private long postId;
            private String postIdStr;
            /**
             * An int, while postId is a long. Storing a parent id above the int range here is not
             * possible.
             */
            private int postParent;
            private String postSource;
            private String postTitle;
            private Object proTitle;
            private Object realname;
            private int revCount;
            private int sectionId;
            private String sectionType;
            private int serNum;
            private Object size;
            private String themeType;
            private Object token;
            private boolean topFlag;
            private Object topTime;
            private String updateTime;
            private Object userLevel;
            private String username;
            private boolean validFlag;
            /**
             * Null until set. Unlike the counters, an absent image list is not turned into an
             * empty one, so iterate only after a null check.
             */
            private List<ImgRelatesBean> imgRelates;

            /**
             * Returns the stored Object untouched, whatever runtime type it holds.
             */
            public Object getToken() {
                return token;
            }

            public void setToken(Object token) {
                this.token = token;
            }

            public Object getPage() {
                return page;
            }

            public void setPage(Object page) {
                this.page = page;
            }

            public Object getSize() {
                return size;
            }

            public void setSize(Object size) {
                this.size = size;
            }

            public Object getImgSize() {
                return imgSize;
            }

            public void setImgSize(Object imgSize) {
                this.imgSize = imgSize;
            }

            public Object getOrderByVal() {
                return orderByVal;
            }

            public void setOrderByVal(Object orderByVal) {
                this.orderByVal = orderByVal;
            }

            public Object getOrderByStr() {
                return orderByStr;
            }

            public void setOrderByStr(Object orderByStr) {
                this.orderByStr = orderByStr;
            }

            /**
             * Returns the string form only. It is not derived from postId, so it may be null even
             * when postId is non-zero.
             */
            public String getPostIdStr() {
                return postIdStr;
            }

            public void setPostIdStr(String postIdStr) {
                this.postIdStr = postIdStr;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            /**
             * Typed Object here, while the image entries below declare imgStr as String, so the
             * two cannot be handled the same way without a cast.
             */
            public Object getImgStr() {
                return imgStr;
            }

            public void setImgStr(Object imgStr) {
                this.imgStr = imgStr;
            }

            public Object getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(Object imgUrl) {
                this.imgUrl = imgUrl;
            }

            public Object getUserLevel() {
                return userLevel;
            }

            public void setUserLevel(Object userLevel) {
                this.userLevel = userLevel;
            }

            public Object getProTitle() {
                return proTitle;
            }

            public void setProTitle(Object proTitle) {
                this.proTitle = proTitle;
            }

            public Object getRealname() {
                return realname;
            }

            public void setRealname(Object realname) {
                this.realname = realname;
            }

            /**
             * Boolean getters use the "is" prefix, so this pair is isLikeFlag and setLikeFlag, and
             * the same holds for collectFlag, topFlag and validFlag.
             */
            public boolean isLikeFlag() {
                return likeFlag;
            }

            public void setLikeFlag(boolean likeFlag) {
                this.likeFlag = likeFlag;
            }

            public boolean isCollectFlag() {
                return collectFlag;
            }

            public void setCollectFlag(boolean collectFlag) {
                this.collectFlag = collectFlag;
            }

            public int getSerNum() {
                return serNum;
            }

            public void setSerNum(int serNum) {
                this.serNum = serNum;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public int getPostParent() {
                return postParent;
            }

            public void setPostParent(int postParent) {
                this.postParent = postParent;
            }

            /**
             * Returns the primitive long, which is 0 when the value was never set.
             */
            public long getPostId() {
                return postId;
            }

            public void setPostId(long postId) {
                this.postId = postId;
            }

            public String getPostTitle() {
                return postTitle;
            }

            public void setPostTitle(String postTitle) {
                this.postTitle = postTitle;
            }

            /**
             * Returns the long creator id, 0 by default, with no check that it was ever set.
             */
            public long getCreateId() {
                return createId;
            }

            public void setCreateId(long createId) {
                this.createId = createId;
            }

            public int getMarkNum() {
                return markNum;
            }

            public void setMarkNum(int markNum) {
                this.markNum = markNum;
            }

            public Object getOnlyRevId() {
                return onlyRevId;
            }

            public void setOnlyRevId(Object onlyRevId) {
                this.onlyRevId = onlyRevId;
            }

            public String getSectionType() {
                return sectionType;
            }

            public void setSectionType(String sectionType) {
                this.sectionType = sectionType;
            }

            public int getSectionId() {
                return sectionId;
            }

            public void setSectionId(int sectionId) {
                this.sectionId = sectionId;
            }

            public String getThemeType() {
                return themeType;
            }

            public void setThemeType(String themeType) {
                this.themeType = themeType;
            }

            public String getPostContent() {
                return postContent;
            }

            public void setPostContent(String postContent) {
                this.postContent = postContent;
            }

            public String getPostHtml() {
                return postHtml;
            }

            public void setPostHtml(String postHtml) {
                this.postHtml = postHtml;
            }

            public String getPostSource() {
                return postSource;
            }

            public void setPostSource(String postSource) {
                this.postSource = postSource;
            }

            public int getLookCount() {
                return lookCount;
            }

            public void setLookCount(int lookCount) {
                this.lookCount = lookCount;
            }

            public int getRevCount() {
                return revCount;
            }

            public void setRevCount(int revCount) {
                this.revCount = revCount;
            }

            public int getLikeCount() {
                return likeCount;
            }

            public void setLikeCount(int likeCount) {
                this.likeCount = likeCount;
            }

            public boolean isTopFlag() {
                return topFlag;
            }

            public void setTopFlag(boolean topFlag) {
                this.topFlag = topFlag;
            }

            /**
             * Typed Object, unlike createTime and updateTime, which are Strings. Read it without
             * assuming a format.
             */
            public Object getTopTime() {
                return topTime;
            }

            public void setTopTime(Object topTime) {
                this.topTime = topTime;
            }

            public boolean isValidFlag() {
                return validFlag;
            }

            public void setValidFlag(boolean validFlag) {
                this.validFlag = validFlag;
            }

            /**
             * Returns the stored list itself, not a copy, so adding to or removing from the result
             * changes this bean.
             */
            public List<ImgRelatesBean> getImgRelates() {
                return imgRelates;
            }

            /**
             * Keeps the caller's list reference. Later changes the caller makes to that list show
             * up through getImgRelates.
             */
            public void setImgRelates(List<ImgRelatesBean> imgRelates) {
                this.imgRelates = imgRelates;
            }

            /**
             * One image entry of a post. imgNo is its only primitive field, and most other fields
             * are typed Object.
             */
            public static class ImgRelatesBean {

                /**
                 * Object here, although ParentPostBean types createTime as String. Code that moves
                 * values between the two levels has to convert them.
                 */
                private Object createTime;
                private int imgNo;
                private Object imgSource;
                private Object imgSourceInt;
                /**
                 * Declared String here, unlike ParentPostBean's Object-typed imgStr, so no cast is
                 * needed at this level.
                 */
                private String imgStr;
                private Object imgType;
                private String imgUrl;
                private Object relateId;
                private Object remark;
                /**
                 * Object here, while ParentPostBean's serNum is an int. An unset value here reads
                 * as null, not 0.
                 */
                private Object serNum;
                private String updateTime;
                private Object userId;
                /**
                 * An Object that defaults to null, unlike ParentPostBean's boolean validFlag.
                 * Callers cannot rely on it being true or false.
                 */
                private Object validFlag;

                public Object getImgSourceInt() {
                    return imgSourceInt;
                }

                public void setImgSourceInt(Object imgSourceInt) {
                    this.imgSourceInt = imgSourceInt;
                }

                /**
                 * Returns the untyped value. Convert it before doing any numeric comparison.
                 */
                public Object getSerNum() {
                    return serNum;
                }

                public void setSerNum(Object serNum) {
                    this.serNum = serNum;
                }

                public Object getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(Object createTime) {
                    this.createTime = createTime;
                }

                public String getUpdateTime() {
                    return updateTime;
                }

                public void setUpdateTime(String updateTime) {
                    this.updateTime = updateTime;
                }

                public Object getRelateId() {
                    return relateId;
                }

                public void setRelateId(Object relateId) {
                    this.relateId = relateId;
                }

                public Object getUserId() {
                    return userId;
                }

                public void setUserId(Object userId) {
                    this.userId = userId;
                }

                public Object getImgSource() {
                    return imgSource;
                }

                public void setImgSource(Object imgSource) {
                    this.imgSource = imgSource;
                }

                public Object getImgType() {
                    return imgType;
                }

                public void setImgType(Object imgType) {
                    this.imgType = imgType;
                }

                public String getImgUrl() {
                    return imgUrl;
                }

                public void setImgUrl(String imgUrl) {
                    this.imgUrl = imgUrl;
                }

                public String getImgStr() {
                    return imgStr;
                }

                public void setImgStr(String imgStr) {
                    this.imgStr = imgStr;
                }

                /**
                 * Returns 0 when unset, so an unset entry cannot be told apart from one numbered
                 * 0.
                 */
                public int getImgNo() {
                    return imgNo;
                }

                public void setImgNo(int imgNo) {
                    this.imgNo = imgNo;
                }

                public Object getRemark() {
                    return remark;
                }

                public void setRemark(Object remark) {
                    this.remark = remark;
                }

                /**
                 * Null when unset. Check it before casting to Boolean, or unboxing will throw.
                 */
                public Object getValidFlag() {
                    return validFlag;
                }

                public void setValidFlag(Object validFlag) {
                    this.validFlag = validFlag;
                }
            }
        }
    }
}
