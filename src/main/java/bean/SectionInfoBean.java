/*
 * Holds one SectionParentBean under parentPost, which the getter returns as null until the setter
 * runs.
 */
package bean;

public class SectionInfoBean {
    private SectionParentBean parentPost;

    public SectionParentBean getParentPost() {
        return parentPost;
    }

    public void setParentPost(SectionParentBean parentPost) {
        this.parentPost = parentPost;
    }

}
