/*
 * Public holder of a responsible doctor's id and name.
 */
package bean;

public class WarnRuleDoctor {
    public long docId;// 负责医生id
    public String docName;//负责医生名字
}
