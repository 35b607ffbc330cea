/*
 * Describes one medication-history entry for a calendar day: the medicine, an optional device,
 * either a plan or an urgent-use record, and three counts. The constructor that is called decides
 * urgentType. Only the matching one of medicinePlan and urgentMed is assigned; the other stays
 * null.
 */
package bean;

import com.seeker.calendar.CalendarDay;

import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBMedcin;

public class MedHisBean {
    public final DBMedcin dbMedcin;
    public final BrzDbDevice dbDevice;
    public CalendarDay calendarDay;
    public boolean urgentType;

    public BrzDbMedicinePlan medicinePlan;
    public BrzDbUrgentMed urgentMed;

    public int totalCount;
    public int manualCount;
    public int deviceCount;
    /**
     * Starts at -1, a value no list index takes, until other code assigns it.
     */
    public int checkedIndex = -1;

    public MedHisBean(CalendarDay calendarDay, DBMedcin dbMedcin, BrzDbMedicinePlan medicinePlan, BrzDbDevice dbDevice, int totalCount, int manualCount, int deviceCount) {
        this.dbMedcin = dbMedcin;
        this.urgentType = false;
        this.medicinePlan = medicinePlan;
        this.dbDevice = dbDevice;
        this.totalCount = totalCount;
        this.manualCount = manualCount;
        this.deviceCount = deviceCount;
        this.calendarDay = calendarDay;
    }

    /**
     * Same as the plan constructor except that the third argument is a BrzDbUrgentMed, and
     * overload resolution on that type sets urgentType to true. A bare null as the third argument
     * would be ambiguous and needs a cast.
     */
    public MedHisBean(CalendarDay calendarDay, DBMedcin dbMedcin, BrzDbUrgentMed urgentMed, BrzDbDevice dbDevice, int totalCount, int manualCount, int deviceCount) {
        this.dbMedcin = dbMedcin;
        this.urgentType = true;
        this.urgentMed = urgentMed;
        this.dbDevice = dbDevice;
        this.totalCount = totalCount;
        this.manualCount = manualCount;
        this.deviceCount = deviceCount;
        this.calendarDay = calendarDay;
    }

    public boolean hasDevice() {
        return dbDevice != null;
    }

    @Override
    public String toString() {
        // Dereferences calendarDay and dbMedcin, so both must be non-null here. The device is
        // shown only as present or absent.
        return "MedHisBean{" +
                "calendarDay=" + calendarDay.toString() +
                ", dbMedcin=" + dbMedcin.medName +
                ", urgentType=" + urgentType +
                ", dbDevice=" + hasDevice() +
                ", checkedIndex=" + checkedIndex +
                ", totalCount=" + totalCount +
                ", manualCount=" + manualCount +
                ", deviceCount=" + deviceCount +
                '}';
    }
}
