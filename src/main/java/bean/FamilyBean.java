package bean;

/**
 * 添加亲属时提交的亲属信息 (family/add 里的 family)
 */
public class FamilyBean {
    private String realname;
    private String relation;
    private String telephone;

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
