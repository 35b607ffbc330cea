/*
 * Groups one day's symptom record and temperature readings under a day string.
 */
package bean;

import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;

import java.util.List;

public class HistoryBean {
    public String symDay;
    public BrzDbSymptom mDBUserSymptom;
    public List<BrzDbTemp> mTemperatureList;

    /**
     * The list is read only when no symptom record is set, so in that case the list must be
     * non-null.
     */
    public boolean isEmpty() {
        return mDBUserSymptom == null && mTemperatureList.isEmpty();
    }

}
