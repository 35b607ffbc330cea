/*
 * Builds medication-use records in two forms at once: an unsaved BrzDbMedRecord row for the local
 * LitePal table and a Gson JSON object for upload. The addRecord overloads return both as a Pair,
 * with the JSON as a string. Batch overloads wrap their entries in a "records" array. Record ids
 * come from System.currentTimeMillis(), plus the loop index in batches, and each record and its
 * JSON entry share the same recId. Local rows are keyed by the local user id plus recId, and
 * saveDb trims useDay to the start of its day before writing.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.Logger;

public class BrzDbMedRecord extends BaseDataSupport {

    /**
     * Record id. Together with the local user id, it is the key that delDb and saveDb match on.
     */
    public long recId;
    public String createTime;
    public String updateTime;
    public long medId;
    public String medName;
    /**
     * 使用时间 单位毫秒,保存时清除小时
     */
    public long useDay;
    /**
     * The factories set this to the same value as useDay, but saveDb does not trim it, so it keeps
     * any time of day the caller passed.
     */
    public long useTime;
    /**
     * 1 when created with fromManual true and 2 otherwise, in the first two addRecord overloads.
     */
    public int sourceType;
    public boolean urgentType;
    public String dataSource;
    public String useDos;
    public long devId;
    public int serNum;
    /**
     * 上次同步时间
     */
    public long lastSync;
    /**
     * Filled from SpfUser's current user id. BrzDbMedicinePlan.getRealCount filters on this
     * column, not on localUserId.
     */
    public long userId;

    /**
     * Builds the upload JSON for one record. The medicine name is looked up by medId and falls
     * back to an empty string when no DBMedcin is found. useDos is always sent empty.
     */
    public static JsonObject newRecordParams(long medId, long devId, long day, long recId, int fromManual, boolean urgent) {
        DBMedcin medicine = DBMedcin.getMedicineById(medId);
        String medName = medicine != null ? medicine.getMedName() : "";
        long currTime = System.currentTimeMillis();
        String createTime = TimeUtils.stamp2Time(day, "yyyy-MM-dd HH:mm:ss");
        String updateTime = TimeUtils.stamp2Time(currTime, "yyyy-MM-dd HH:mm:ss");
        JsonObject object = new JsonObject();
        object.addProperty("recId", recId);
        object.addProperty("createTime", createTime);
        object.addProperty("updateTime", updateTime);
        object.addProperty("medId", medId);
        object.addProperty("medName", medName);
        object.addProperty("useTime", day);
        object.addProperty("useDay", day);
        object.addProperty("sourceType", fromManual);
        object.addProperty("urgentType", urgent);
        object.addProperty("useDos", "");
        object.addProperty("devId", devId);
        return object;
    }

    /**
     * Builds the matching local row with the same name lookup and userId from the current session.
     * Nothing is written here; saving is left to saveDb.
     */
    public static BrzDbMedRecord newRecord(long medId, long devId, long day, long recId, int fromManual, boolean urgent) {
        DBMedcin medicine = DBMedcin.getMedicineById(medId);
        String medName = medicine != null ? medicine.getMedName() : "";
        long currTime = System.currentTimeMillis();
        String useDay = TimeUtils.stamp2Time(day, "yyyy-MM-dd HH:mm:ss");
        String createTime = TimeUtils.stamp2Time(currTime, "yyyy-MM-dd HH:mm:ss");
        BrzDbMedRecord dbRecord = new BrzDbMedRecord();
        dbRecord.medName = medName;
        dbRecord.userId = SpfUser.getInstance().getCurrUserId();
        dbRecord.medId = medId;
        dbRecord.devId = devId;
        dbRecord.recId = recId;
        dbRecord.createTime = createTime;
        dbRecord.updateTime = useDay;
        dbRecord.useDay = day;
        dbRecord.useTime = day;
        dbRecord.sourceType = fromManual;
        dbRecord.urgentType = urgent;
        return dbRecord;
    }

    /**
     * Single-record form. If currentTimeMillis returns T, both the JSON and the row get recId T,
     * and fromManual maps to sourceType 1 or 2.
     */
    public static Pair<BrzDbMedRecord, String> addRecord(long medId, long devId, long day, boolean fromManual, boolean urgent) {
        long currTime = System.currentTimeMillis();

        JsonObject object = newRecordParams(medId, devId, day, currTime, fromManual ? 1 : 2, urgent);
        BrzDbMedRecord dbRecord = newRecord(medId, devId, day, currTime, fromManual ? 1 : 2, urgent);

        return new Pair<>(dbRecord, object.toString());
    }

    /**
     * Batch of sendCount identical doses. recId is currTime + i, so with currTime T and sendCount
     * 3 the ids are T, T+1 and T+2, unique within the batch. A sendCount of 0 or less yields an
     * empty list and {"records":[]}.
     */
    public static Pair<List<BrzDbMedRecord>, String> addRecord(long medId, long devId, long day, boolean fromManual, boolean urgent, int sendCount) {
        JsonObject object = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        List<BrzDbMedRecord> records = new ArrayList<>();
        long currTime = System.currentTimeMillis();
        for (int i = 0; i < sendCount; i++) {
            long recId = currTime + i;
            BrzDbMedRecord dbRecord = newRecord(medId, devId, day, recId, fromManual ? 1 : 2, urgent);
            JsonObject temp = newRecordParams(medId, devId, day, recId, fromManual ? 1 : 2, urgent);
            jsonArray.add(temp);
            records.add(dbRecord);
        }
        object.add("records", jsonArray);
        return new Pair<>(records, object.toString());
    }

    public static Pair<List<BrzDbMedRecord>, String> addRecord(long medId, BrzDbDevice dbDevice, int numberTake, long bindTime) {
        JsonObject object = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        List<BrzDbMedRecord> records = new ArrayList<>();
        long currTime = System.currentTimeMillis();
        int maxSend = Math.min(numberTake, 8);
        long devId = dbDevice != null ? dbDevice.devId : 0;
        for (int i = 0; i < maxSend; i++) {
        }
        object.add("records", jsonArray);
        Logger.d("record", object.toString());
        return new Pair<>(records, object.toString());
    }

    /**
     * One record per time string, parsed as "yyyy-MM-dd HH:mm:ss" and trimmed to the start of its
     * day. Several times on one day therefore share a useDay but get distinct recIds. An empty
     * list gives an empty result.
     */
    public static Pair<List<BrzDbMedRecord>, String> addRecord(long medId, BrzDbDevice dbDevice,List<String> strLongs) {
        JsonObject object = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        List<BrzDbMedRecord> records = new ArrayList<>();
        long currTime = System.currentTimeMillis();
        String currZeroTime = TimeUtils.stamp2Time(currTime, "yyyy-MM-dd HH:mm:ss");
        int maxSend = strLongs.size();
        long devId = dbDevice == null ? 0 : dbDevice.devId;
        // The name is looked up once for the whole batch and falls back to an empty string if no
        // DBMedcin has this medId.
        DBMedcin inCloudLink = DBMedcin.where("medId = ?", medId + "").findFirst(DBMedcin.class);
        String medName = inCloudLink != null ? inCloudLink.getMedName() : "";
        for (int i = 0; i < maxSend; i++) {
            String timeStr = strLongs.get(i);
            long time = TimeUtils.time2Stamp(timeStr, "yyyy-MM-dd HH:mm:ss");
            long zeroTime = TimeUtils.stampDayMin(time);
            JsonObject temp = new JsonObject();
            BrzDbMedRecord dbRecord = new BrzDbMedRecord();

            temp.addProperty("medName", medName);
            temp.addProperty("updateTime", currZeroTime);
            temp.addProperty("createTime", currZeroTime);
            temp.addProperty("useTime", zeroTime);
            temp.addProperty("useDay", zeroTime);
            temp.addProperty("recId", i + currTime);
            temp.addProperty("medId", medId);
            temp.addProperty("sourceType", 2);
            temp.addProperty("urgentType", false);
            temp.addProperty("useDos", "");
            temp.addProperty("devId", devId);

            jsonArray.add(temp);
            //拼接字段
            dbRecord.medName = medName;
            dbRecord.userId = SpfUser.getInstance().getCurrUserId();
            dbRecord.medId = medId;
            dbRecord.devId = devId;
            dbRecord.recId = i + currTime;
            dbRecord.createTime = currZeroTime;
            dbRecord.updateTime = currZeroTime;
            dbRecord.useDay = zeroTime;
            dbRecord.useTime = zeroTime;
            dbRecord.sourceType = 1;

            records.add(dbRecord);
        }
        object.add("records", jsonArray);
        Logger.d("record", object.toString());
        return new Pair<>(records, object.toString());
    }

    @Override
    protected boolean delDb(Context context) {
        // Removes the current user's rows with this recId and returns true whether or not anything
        // was deleted.
        DataSupport.deleteAll(BrzDbMedRecord.class, "localUserId = ? and recId = ?", String.valueOf(getLocalUserId(context)), String.valueOf(recId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Trimming useDay keeps it equal to the TimeUtils.stampDayMin value that
        // BrzDbMedicinePlan.getRealCount queries with. An untrimmed value would only match if it
        // already fell on the day's start. The write then updates the row with the same
        // localUserId and recId, or inserts one.
        this.useDay = TimeUtils.stampDayMin(this.useDay);
        return saveOrUpdate("localUserId = ? and recId = ?", String.valueOf(getLocalUserId(context)), String.valueOf(recId));
    }

}
