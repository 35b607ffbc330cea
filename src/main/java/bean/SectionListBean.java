package bean;

/**
 * 版块列表里的一个帖子, 点开后按 postId 查详情
 */
public class SectionListBean {
    private long postId;
    private String postTitle;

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
}
