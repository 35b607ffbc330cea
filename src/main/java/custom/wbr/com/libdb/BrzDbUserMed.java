/*
 * A local LitePal table of medicines per user, keyed by medId together with the local user id. It
 * follows BrzDbUrgentMed's save, delete and lookup logic but has no query helpers.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import org.litepal.crud.DataSupport;

public class BrzDbUserMed extends BaseDataSupport {

    public String createTime;
    public long lastSync;
    public long medId;
    public String medName;
    public int serNum;
    public String updateTime;
    public boolean urgentType;
    public long userId;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BrzDbUserMed{");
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
        // Removes all rows for this user and medicine regardless of localStatus, then reports true
        // without checking how many were deleted.
        DataSupport.deleteAll(BrzDbUserMed.class, "localUserId = ? and medId = ?",
                String.valueOf(getLocalUserId(context)), String.valueOf(medId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Uses the same key as delDb, so a repeated save of one medId updates the row rather than
        // duplicating it.
        return saveOrUpdate("localUserId = ? and medId = ?",
                (String.valueOf(getLocalUserId(context))),
                String.valueOf(medId));
    }

    public DBMedcin getBindMed() {
        // Resolves the medicine record through DBMedcin using only medId.
        return DBMedcin.getMedicineById(medId);
    }

    public BrzDbDevice getBindDevice(Context context) {
        // The device lookup uses the local user from the context plus medId.
        return BrzDbDevice.getBindByMedId(context, medId);
    }
}
