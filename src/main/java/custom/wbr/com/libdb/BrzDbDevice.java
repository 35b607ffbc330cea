/*
 * Stores devices bound to a medicine for each local user, with lookups by medicine id, device type
 * and MAC address. Every lookup is scoped to the localUserId taken from the context, and all
 * except needFullSync skip rows whose localStatus is negative. saveDb and delDb override the
 * inherited hooks and key each row on user and devId. The MAC helpers convert between the
 * colon-separated form and the bare hex form.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 设备保存设备与药品的绑定关系
 */
public class BrzDbDevice extends BaseDataSupport {

    public long devId;
    public String devName;
    public String devOther; // 其他信息
    public String devType; //设备类型
    public long lastSync; //最近同步时间
    public String macAddress; //物理地址

    public long medId; //绑定药品id
    public String remark; // 备注
    public int serNum; //序号
    public int upTime; //升级版本时间
    public String createTime; // 创建时间
    public String updateTime; //更新时间

    /**
     * Returns a count, so more than one active row for the same medicine shows as a number above
     * one.
     */
    public static int loadCountByMedId(Context context, long medId) {
        return DataSupport.where("localStatus >= 0 and medId = ? and localUserId = ?",
                String.valueOf(medId),
                String.valueOf(getLocalUserId(context)))
                .count(BrzDbDevice.class);
    }

    public static List<BrzDbDevice> loadByDevType(Context context, String devType) {
        return DataSupport.where("localStatus >= 0 and devType = ? and localUserId = ?",
                devType,
                String.valueOf(getLocalUserId(context)))
                .find(BrzDbDevice.class);
    }

    /**
     * findLast returns the last matching row, while getBindByMedId returns the first; with one
     * binding per medicine they agree.
     */
    public static BrzDbDevice loadByMedId(Context context, long medId) {
        return DataSupport.where("localStatus >= 0 and medId = ? and localUserId = ?",
                String.valueOf(medId),
                String.valueOf(getLocalUserId(context)))
                .findLast(BrzDbDevice.class);
    }

    /**
     * A null or empty address is passed as "", so the query still gets a string argument and
     * matches only rows stored with an empty address.
     */
    public static boolean hasBind(Context context, String macAddress) {

        return DataSupport.isExist(BrzDbDevice.class, "localStatus >= 0 and macAddress = ? and localUserId = ?",
                TextUtils.isEmpty(macAddress) ? "" : macAddress,
                String.valueOf(getLocalUserId(context)));
    }

    public static boolean hasBind(Context context, long medId) {
        return DataSupport.isExist(BrzDbDevice.class, "localStatus >= 0 and medId = ? and localUserId = ?",
                String.valueOf(medId),
                String.valueOf(getLocalUserId(context)));
    }

    /**
     * 旧版药品库用的名字：这个药品是否已绑定了设备
     */
    public static boolean isValid(Context context, long medId) {
        // Only delegates to hasBind(Context, long).
        return hasBind(context, medId);
    }

    public DBMedcin getBindMedcin() {
        return DBMedcin.getMedicineById(medId);
    }

    /**
     * 根据药品获取已绑定的设备
     *
     * @param medId 药品id
     */
    public static BrzDbDevice getBindByMedId(Context context, long medId) {
        // Zero is treated as no medicine and returns null without querying.
        if (medId == 0) {
            return null;
        }
        return DataSupport.where("localStatus >= 0 and medId = ? and localUserId = ?",
                String.valueOf(medId),
                String.valueOf(getLocalUserId(context)))
                .findFirst(BrzDbDevice.class);
    }

    /**
     * Uses the same empty-address rule as hasBind(Context, String) and returns the first active
     * match, or null.
     */
    public static BrzDbDevice getBindByMacAddress(Context context, String macAddress) {
        return DataSupport.where("localStatus >= 0 and macAddress = ? and localUserId = ?",
                TextUtils.isEmpty(macAddress) ? "" : macAddress,
                String.valueOf(getLocalUserId(context)))
                .findFirst(BrzDbDevice.class);
    }

    /**
     * 获取去掉":"的设备物理地址
     */
    public String getSelfMacAddress() {
        // A null field is replaced by "" on the object itself. Example: "AA:BB:CC" becomes
        // "AABBCC".
        if (TextUtils.isEmpty(macAddress)) macAddress = "";
        if (macAddress.contains(":"))
            return macAddress.replaceAll(":", "");
        else
            return macAddress;
    }


    /**
     * 获取以":"分隔的macAddress
     */
    public String getAndroidMacAddress() {
        if (TextUtils.isEmpty(macAddress)) macAddress = "";
        if (macAddress.contains(":"))
            return macAddress;
        if (macAddress.isEmpty())
            return macAddress;

        // Each pass takes two characters and adds a colon, so the length is expected to be even;
        // "AABBCC" builds "AA:BB:CC:" and the trailing colon is cut to give "AA:BB:CC".
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < macAddress.length(); i += 2) {
            temp.append(macAddress.substring(i, i + 2)).append(":");
        }
        return temp.substring(0, temp.length() - 1);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BrzDbDevice{");
        sb.append("createTime='").append(createTime).append('\'');
        sb.append(", devId=").append(devId);
        sb.append(", devName='").append(devName).append('\'');
        sb.append(", devOther='").append(devOther).append('\'');
        sb.append(", devType='").append(devType).append('\'');
        sb.append(", lastSync=").append(lastSync);
        sb.append(", macAddress='").append(macAddress).append('\'');
        sb.append(", medId=").append(medId);
        sb.append(", remark='").append(remark).append('\'');
        sb.append(", serNum=").append(serNum);
        sb.append(", upTime=").append(upTime);
        sb.append(", updateTime='").append(updateTime).append('\'');
        sb.append(", localStatus=").append(localStatus);
        sb.append(", localUserId=").append(localUserId);
        sb.append(", validFlag=").append(validFlag);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Checks for any row of this user, including ones with negative localStatus, so only a user
     * with no rows at all is asked for a full download.
     */
    public static boolean needFullSync(Context context) {
        return !DataSupport.isExist(BrzDbDevice.class, "localUserId = ?",
                String.valueOf(getLocalUserId(context)));
    }

    /**
     * Each downloaded device is handed to the inherited netOperation; a null or empty list still
     * records lastSync when a context is given.
     */
    public static void syncDownloadDBDevice(Context context, List<BrzDbDevice> devList, long lastSync) {
        if (devList != null && !devList.isEmpty()) {
            for (BrzDbDevice dbDevice : devList) {
                dbDevice.netOperation(context);
            }
        }
        // The sync time is stored only when a context is given, and only after the rows are
        // applied.
        if (context != null)
            DBUser.getInstance().getCurrentUserPref().setLastSyncDevice(String.valueOf(lastSync));
    }

    @Override
    protected boolean delDb(Context context) {
        // Returns true whether or not a row matched.
        DataSupport.deleteAll(BrzDbDevice.class, "localUserId = ? and devId = ?",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(devId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // The key is user plus devId, so a server row with a known devId updates that row instead
        // of adding one.
        boolean ret_backup = saveOrUpdate("localUserId = ? and devId = ?",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(devId));
        return ret_backup;
    }
}
