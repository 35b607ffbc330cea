package bean;

/**
 * Doctor entry that also carries a favourite flag.
 */
public class WarningRuleDoctor {
    public boolean collectFlag;// 收藏标识
    public long docId;// 负责医生id
    public String docName;//负责医生名字
}
