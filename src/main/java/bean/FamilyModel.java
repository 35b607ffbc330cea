/*
 * Plain fields for one family contact: name, id, phone, relation and notify status.
 */
package bean;

public class FamilyModel {
    public String realname;
    public long familyId;
    public String telephone;
    public String relation;
    public int notifyStatus;
}
