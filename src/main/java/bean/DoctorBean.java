/*
 * Wraps the doctor list. Each DoctorListBean carries the doctor's, hospital's and department's ids
 * and names, two image strings, a title, a speciality, a rating, and follow, favourite and consult
 * state. A nested ConsultSetBean holds the consult schedule, fee and daily quota. Only applyStatus
 * and collectFlag have setters, so they are the only fields that can be changed on an item already
 * in a list.
 */
package bean;

import java.util.List;

/**
 * doctor/list 的 data: 找医生列表
 */
public class DoctorBean {
    /**
     * Stays null if the response had no doctorList.
     */
    private List<DoctorListBean> doctorList;

    public List<DoctorListBean> getDoctorList() {
        return doctorList;
    }

    /**
     * 列表里的一个医生. applyStatus: 10 申请中, 20 已关注; consultStatus 为 1 时开通了问诊
     */
    public static class DoctorListBean {
        /**
         * The ids are primitive longs, so an id missing from the data reads as 0 rather than null.
         */
        private long docId;
        private String docName;
        private String docImgStr;
        private String docImgUrl;
        private long hosId;
        private String hosName;
        private long docOffId;
        private String docOffName;
        private String proTitle;
        private String docAdept;
        /**
         * 好评率
         */
        private double feedbace;
        /**
         * A primitive int, so a missing value reads as 0, which matches none of the codes listed
         * above.
         */
        private int applyStatus;
        private int followStatus;
        /**
         * Defaults to false when it is not set.
         */
        private boolean collectFlag;
        private int consultStatus;
        /**
         * Stays null when no consult settings came with the doctor, so check it before reading
         * conTime, conCost or conCount.
         */
        private ConsultSetBean consultSet;

        public long getDocId() {
            return docId;
        }

        public String getDocName() {
            return docName;
        }

        public String getDocImgStr() {
            return docImgStr;
        }

        public String getDocImgUrl() {
            return docImgUrl;
        }

        public long getHosId() {
            return hosId;
        }

        public String getHosName() {
            return hosName;
        }

        public long getDocOffId() {
            return docOffId;
        }

        public String getDocOffName() {
            return docOffName;
        }

        public String getProTitle() {
            return proTitle;
        }

        public String getDocAdept() {
            return docAdept;
        }

        public double getFeedbace() {
            return feedbace;
        }

        public int getApplyStatus() {
            return applyStatus;
        }

        public void setApplyStatus(int applyStatus) {
            this.applyStatus = applyStatus;
        }

        public int getFollowStatus() {
            return followStatus;
        }

        public boolean isCollectFlag() {
            return collectFlag;
        }

        public void setCollectFlag(boolean collectFlag) {
            this.collectFlag = collectFlag;
        }

        public int getConsultStatus() {
            return consultStatus;
        }

        public ConsultSetBean getConsultSet() {
            return consultSet;
        }

        /**
         * 问诊设置: conTime 坐诊时间 (如 "每天", "周一,周三"), conCost 每次费用, conCount 每天可问诊次数
         */
        public static class ConsultSetBean {
            private String conTime;
            /**
             * Held as a double, so round it when formatting it for display.
             */
            private double conCost;
            /**
             * A primitive int, so it reads 0 when the value was not given.
             */
            private int conCount;

            public String getConTime() {
                return conTime;
            }

            public double getConCost() {
                return conCost;
            }

            public int getConCount() {
                return conCount;
            }
        }
    }
}
