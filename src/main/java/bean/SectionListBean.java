/*
 * Holds only a post's id and title; no accessors are declared.
 */
package bean;

/**
 * 版块列表里的一个帖子, 点开后按 postId 查详情
 */
public class SectionListBean {
    private long postId;
    private String postTitle;
}
