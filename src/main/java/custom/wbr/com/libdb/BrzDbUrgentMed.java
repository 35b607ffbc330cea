/*
 * A local LitePal table linking the user to medicines by medId. Queries keep only rows with
 * localStatus >= 0 for the user from getLocalUserId(context). saveDb upserts and delDb deletes on
 * the same user-and-medId key. Helpers use that medId to find the linked medicine through DBMedcin
 * and the linked device through BrzDbDevice.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import java.util.List;

import org.litepal.crud.DataSupport;

public class BrzDbUrgentMed extends BaseDataSupport {
    public int serNum;
    public long userId;
    public long medId;
    public String medName;
    public boolean urgentType;
    public String createTime;
    public String updateTime;
    public long lastSync;

    public static List<BrzDbUrgentMed> getAllValidByMedId(Context context, long medId) {
        // Returns an empty list, not null, when nothing matches.
        return DataSupport.where("localUserId = ? and medId = ? and localStatus >= 0",
                String.valueOf(getLocalUserId(context)), String.valueOf(medId))
                .find(BrzDbUrgentMed.class);
    }

    public static boolean isExistByMed(Context context, long medId) {
        // Uses the same filter as getAllValidByMedId but answers without loading the rows.
        return DataSupport.isExist(BrzDbUrgentMed.class, "localUserId = ? and medId = ? and localStatus >= 0",
                String.valueOf(getLocalUserId(context)), String.valueOf(medId));
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BrzDbUrgentMed{");
        sb.append("serNum=").append(serNum);
        sb.append(", userId=").append(userId);
        sb.append(", medId=").append(medId);
        sb.append(", medName='").append(medName).append('\'');
        sb.append(", urgentType=").append(urgentType);
        sb.append(", createTime='").append(createTime).append('\'');
        sb.append(", updateTime='").append(updateTime).append('\'');
        sb.append(", lastSync=").append(lastSync);
        sb.append(", localStatus=").append(localStatus);
        sb.append(", localUserId=").append(localUserId);
        sb.append(", validFlag=").append(validFlag);
        sb.append('}');
        return sb.toString();
    }

    @Override
    protected boolean delDb(Context context) {
        // Hard-deletes every row of this user for the medicine, valid or not, and always reports
        // true.
        DataSupport.deleteAll(BrzDbUrgentMed.class, "localUserId = ? and medId = ?",
                String.valueOf(getLocalUserId(context)), String.valueOf(medId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Saving the same medId again updates the existing row instead of adding one.
        return saveOrUpdate("localUserId = ? and medId = ?",
                (String.valueOf(getLocalUserId(context))),
                String.valueOf(medId));
    }

    public DBMedcin getBindMed() {
        return DBMedcin.getMedicineById(medId);
    }

    public BrzDbDevice getBindDevice(Context context) {
        // Looks up the device by the context's user and medId; no other field of this row plays a
        // part.
        return BrzDbDevice.getBindByMedId(context, medId);
    }
}
