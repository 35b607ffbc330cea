/*
 * A single mutable name with a getter and a setter, used as one selectable check type.
 */
package bean;

/**
 * 检查单类型 (如 "血常规"), 在选择类型的列表里用
 */
public class CheckType {
    private String checkName;

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }
}
