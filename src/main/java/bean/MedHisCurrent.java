/*
 * Holds one medicine together with a per-day summary. CurrentDay bundles the day as a number and
 * as a date string, several counts and a clickable flag. The outer object adds the urgent flag, a
 * device id and a selection index that starts at -1.
 */
package bean;

import custom.wbr.com.libdb.DBMedcin;

public class MedHisCurrent {
    public final DBMedcin dbMedcin;
    public final CurrentDay currentDay;
    public boolean urgentType;
    public long devId;
    public int checkedIndex = -1;

    public MedHisCurrent(DBMedcin dbMedcin, CurrentDay currentDay, boolean urgentType, long devId) {
        this.dbMedcin = dbMedcin;
        this.currentDay = currentDay;
        this.urgentType = urgentType;
        this.devId = devId;
    }

    public static class CurrentDay {
        public long currentDay;
        public String currentDayDate;

        public int count;
        public int planCount;
        public int devCount;

        public int realCount;
        public boolean clickable;
    }
}
