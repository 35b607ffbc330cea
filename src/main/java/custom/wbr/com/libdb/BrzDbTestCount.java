/*
 * Keeps a single row of per-test counters under testId 0: the constructor sets that key,
 * loadTextCount reads the row back (null if absent) and saveToLocal upserts on it.
 */
package custom.wbr.com.libdb;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.DataSupport;

public class BrzDbTestCount extends DataSupport {

    public long testId;
    public long oxCount;
    public long fev1Count;
    public long catCount;
    public long copdCount;
    public long mmrcCount;
    public long bmiCount;
    /**
     * The JSON key 6mwtCount maps to this field.
     */
    @SerializedName("6mwtCount")
    public long wtCount;

    public BrzDbTestCount() {
        this.testId = 0;
    }

    public static BrzDbTestCount loadTextCount() {
        return DataSupport.where("testId = ?", "0").findLast(BrzDbTestCount.class);
    }

    public void saveToLocal() {
        saveOrUpdate("testId = ?", "0");
    }
}
