/*
 * Describes a change to one medication entry. medType picks record, plan or urgent (0, 1 or 2),
 * and localStatus marks it as deleted (-1), added (1) or modified (2).
 */
package bean;

public class EventMed {
    public static final int medTypeRecord = 0;
    public static final int medTypePlan = 1;
    public static final int medTypeUrgent = 2;
    public int localStatus;
    /**
     * Package-private, so code outside bean reads it only through the isRecordMed, isPlanMed and
     * isUrgentMed checks.
     */
    int medType;

    public boolean isDel() {
        return localStatus == -1;
    }

    public boolean isAdd() {
        return localStatus == 1;
    }

    public boolean isModify() {
        return localStatus == 2;
    }

    public EventMed(int medType, int localStatus) {
        this.medType = medType;
        this.localStatus = localStatus;
    }


    public boolean isUrgentMed() {
        return medType == medTypeUrgent;
    }

    public boolean isPlanMed() {
        return medType == medTypePlan;
    }

    public boolean isRecordMed() {
        return medType == medTypeRecord;
    }
}
