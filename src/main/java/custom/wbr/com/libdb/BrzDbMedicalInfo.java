/*
 * Stores a medical-history entry as a local row keyed by local user id plus medicalId, and reads
 * back the most recent one.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import org.litepal.crud.DataSupport;

@SuppressWarnings("unused")
public class BrzDbMedicalInfo extends BaseDataSupport {

    public String allergicHis;
    public String createTime;
    public String familyMedHis;
    public String medHistory;
    public long medicalId;
    public String opeHis;
    public int serNum;
    public String updateTime;


    /**
     * Returns the current user's row with the greatest createTime, or null when there is none.
     * createTime is a String column, so this is text order, which matches time order only when
     * every value uses one fixed-width, largest-unit-first format.
     */
    public static BrzDbMedicalInfo loadNewest(Context context) {
        return DataSupport.where("localUserId = ?", String.valueOf(getLocalUserId(context)))
                .order("createTime desc")
                .findFirst(BrzDbMedicalInfo.class);
    }

    @Override
    public String toString() {
        // Includes the inherited localStatus, localUserId and validFlag so logs show sync state.
        return new StringBuffer("BrzDbMedicalInfo{")
                .append("allergicHis='")
                .append(allergicHis)
                .append('\'')
                .append(", createTime='")
                .append(createTime)
                .append('\'')
                .append(", familyMedHis='")
                .append(familyMedHis)
                .append('\'')
                .append(", medHistory='")
                .append(medHistory)
                .append('\'')
                .append(", medicalId=")
                .append(medicalId)
                .append(", opeHis='")
                .append(opeHis)
                .append('\'')
                .append(", serNum=")
                .append(serNum)
                .append(", updateTime='")
                .append(updateTime)
                .append('\'')
                .append(", localStatus=")
                .append(localStatus)
                .append(", localUserId=")
                .append(localUserId)
                .append(", validFlag=")
                .append(validFlag)
                .append('}')
                .toString();
    }

    @Override
    protected boolean delDb(Context context) {
        // Deletes by local user and medicalId. The true result does not depend on how many rows
        // were removed.
        DataSupport.deleteAll(BrzDbMedicalInfo.class, "localUserId = ? and medicalId = ?", String.valueOf(getLocalUserId(context)), String.valueOf(medicalId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Writes on the same localUserId and medicalId pair that delDb deletes by, so saving twice
        // updates the row rather than duplicating it.
        return saveOrUpdate("localUserId = ? and medicalId = ?", String.valueOf(getLocalUserId(context)), String.valueOf(medicalId));
    }
}
