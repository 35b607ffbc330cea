/*
 * Holds one follow entry for a doctor: follow id, doctor id and name, image string and URL,
 * office, title, hospital, apply status and a remark. Fields are private, with plain getters and
 * setters that store values as given, with no checks or conversion.
 */
package bean;

public class ResponseFollowBean {
    private long followId;
    private long docId;
    private String docName;
    private String imgStr;
    private String docOffName;
    private String proTitle;
    private String hosName;
    private int applyStatus;
    private String imgUrl;
    private String remark;


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getFollowId() {
        return followId;
    }

    /**
     * followId identifies the follow entry itself and is separate from docId below; the two longs
     * are set independently.
     */
    public void setFollowId(long followId) {
        this.followId = followId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    /**
     * applyStatus is stored as a raw int with no range check; callers interpret its values.
     */
    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getProTitle() {
        return proTitle;
    }

    public void setProTitle(String proTitle) {
        this.proTitle = proTitle;
    }

    public String getDocOffName() {
        return docOffName;
    }

    public void setDocOffName(String docOffName) {
        this.docOffName = docOffName;
    }
}
