/*
 * Write-only request model: the three setters fill in the real name, relation and phone before the
 * object is sent, and there are no getters.
 */
package bean;

/**
 * 添加亲属时提交的亲属信息 (family/add 里的 family)
 */
public class FamilyBean {
    private String realname;
    private String relation;
    private String telephone;

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
