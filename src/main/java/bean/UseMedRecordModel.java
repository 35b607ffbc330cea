/*
 * Holds one batch of downloaded medication-use records together with a batch-level lastSync value.
 * DownUseMedRecord describes each record through plain getters and setters. The only one that adds
 * logic is getDevId, which replaces a missing device id with 0.
 */
package bean;

import java.util.List;

public class UseMedRecordModel {
    /**
     * Boxed Long, so it stays null until it is set. This differs from the primitive lastSync
     * inside each record, which defaults to 0.
     */
    private Long lastSync;
    private List<DownUseMedRecord> recordList;

    public Long getLastSync() {
        return lastSync;
    }

    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }

    public List<DownUseMedRecord> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<DownUseMedRecord> recordList) {
        this.recordList = recordList;
    }

    /**
     * Static nested class, so records can be created without an enclosing UseMedRecordModel.
     */
    public static class DownUseMedRecord {
        private String medName;
        /**
         * token, startTime, endTime and useDos are typed Object. Their accessors pass values
         * through unchanged, and callers have to cast them to use them.
         */
        private Object token;
        private Object startTime;
        private Object endTime;
        private int serNum;
        private long recId;
        private String userId;
        private String medId;
        /**
         * Boxed so that a missing device id can be told apart from one that was set. getDevId
         * hides this difference from callers.
         */
        private Long devId;

        public String getMedName() {
            return medName;
        }

        public void setMedName(String medName) {
            this.medName = medName;
        }

        public Object getToken() {
            return token;
        }

        public void setToken(Object token) {
            this.token = token;
        }

        public Object getStartTime() {
            return startTime;
        }

        public void setStartTime(Object startTime) {
            this.startTime = startTime;
        }

        public Object getEndTime() {
            return endTime;
        }

        public void setEndTime(Object endTime) {
            this.endTime = endTime;
        }

        private String createTime;
        private long lastSync;
        /**
         * useDay and useTime are primitive longs and read as 0 when never set. In contrast,
         * createTime and updateTime are Strings that stay null.
         */
        private long useDay;
        private long useTime;
        private String updateTime;
        /**
         * urgentType and validFlag default to false, and their getters use the is prefix.
         */
        private boolean urgentType;
        private Object useDos;
        private int sourceType;
        private boolean validFlag;

        public int getSerNum() {
            return serNum;
        }

        public void setSerNum(int serNum) {
            this.serNum = serNum;
        }

        public long getRecId() {
            return recId;
        }

        public void setRecId(long recId) {
            this.recId = recId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getMedId() {
            return medId;
        }

        public void setMedId(String medId) {
            this.medId = medId;
        }

        /**
         * Replaces a null device id with 0 and writes that back to the field. After the first call
         * the field itself holds 0, so this getter never returns null. A later setDevId(null)
         * restores null only until the next call.
         */
        public Long getDevId() {
            if (devId == null) {
                devId = 0L;
            }
            return devId;
        }

        public void setDevId(Long devId) {
            this.devId = devId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public long getUseDay() {
            return useDay;
        }

        public void setUseDay(long useDay) {
            this.useDay = useDay;
        }

        public long getUseTime() {
            return useTime;
        }

        public void setUseTime(long useTime) {
            this.useTime = useTime;
        }

        public Object getUseDos() {
            return useDos;
        }

        public void setUseDos(Object useDos) {
            this.useDos = useDos;
        }

        public boolean isUrgentType() {
            return urgentType;
        }

        public void setUrgentType(boolean urgentType) {
            this.urgentType = urgentType;
        }

        public int getSourceType() {
            return sourceType;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public long getLastSync() {
            return lastSync;
        }

        public void setLastSync(long lastSync) {
            this.lastSync = lastSync;
        }

        public boolean isValidFlag() {
            return validFlag;
        }

        public void setValidFlag(boolean validFlag) {
            this.validFlag = validFlag;
        }
    }
}
