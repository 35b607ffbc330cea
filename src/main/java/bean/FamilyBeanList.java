/*
 * Response wrapper with code, msg and data. data holds the family list, and each FamilyListBean
 * reuses FamilyModel's fields, adding only a getter for familyId.
 */
package bean;

import java.util.List;

/**
 * family/list 的返回
 */
public class FamilyBeanList {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FamilyListBean> familyList;

        public List<FamilyListBean> getFamilyList() {
            return familyList;
        }

        /**
         * 一个亲属, 字段见 FamilyModel
         */
        public static class FamilyListBean extends FamilyModel {
            /**
             * familyId is declared in FamilyModel and read directly, so it must stay visible to
             * this subclass.
             */
            public long getFamilyId() {
                return familyId;
            }
        }
    }
}
