/*
 * Stores one symptom record per user and day in the local LitePal database, with sym holding a
 * comma-separated set of symptom ids. Static queries filter by the user and keep only rows with
 * localStatus >= 0. They return those rows, group them by symDay for display, or count how many
 * records in a range mention each known symptom. Instance methods edit and test the id set by
 * splitting sym into a HashSet, and saveDb normalizes that set before an upsert keyed on user and
 * day.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.GroupUtils;
import wbr.com.libbase.utils.Logger;

public class BrzDbSymptom extends BaseDataSupport {

    @SerializedName("createTime")
    public String createTime;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("serNum")
    public int serNum;
    @SerializedName("sym")
    public String sym;
    @SerializedName("symDay")
    public long symDay;
    @SerializedName("symId")
    public long symId;
    @SerializedName("symOther")
    public String symOther;
    @SerializedName("symType")
    public String symType;


    /**
     * Both bounds are inclusive, and every matching row of the local user is returned.
     */
    public static List<BrzDbSymptom> loadValidBySymDay(Context context, long startTime, long endTime) {
        return DataSupport.
                where("localUserId = ? and symDay >= ? and symDay <= ? and localStatus >= 0",
                        String.valueOf(getLocalUserId(context)), String.valueOf(startTime), String.valueOf(endTime))
                .find(BrzDbSymptom.class);
    }

    /**
     * findLast yields the last matching row, or null when the user has no valid record for that
     * exact symDay.
     */
    public static BrzDbSymptom loadValidBySymDay(Context context, long symDay) {
        return DataSupport.
                where("localUserId = ? and symDay = ? and localStatus >= 0",
                        String.valueOf(getLocalUserId(context)), String.valueOf(symDay))
                .findLast(BrzDbSymptom.class);
    }

    public static TreeMap<String, Integer> loadSymptomCount(Context context, long startMonitorTime, long endMonitorTime) {
        // Keys are ordered by plain String comparison, so ids sort lexicographically: "10" comes
        // before "2".
        TreeMap<String, Integer> symptomCounts = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        List<BrzDbSymptom> brzDbSymptoms = DataSupport.
                where("localUserId = ? and symDay >= ? and symDay <= ? and localStatus >= 0",
                        String.valueOf(getLocalUserId(context)), String.valueOf(startMonitorTime), String.valueOf(endMonitorTime))
                .find(BrzDbSymptom.class);
        Logger.d("logger.count", "getSymptomCount size = " + brzDbSymptoms.size());
        // Every symptom from DBSymptom.getAllSymptom gets an entry, even with a count of 0. A
        // record counts once per symptom, however often the id repeats in its sym.
        for (DBSymptom dbSymptom : DBSymptom.getAllSymptom()) {
            String symptomId = dbSymptom.symptomId;
            int count = 0;
            for (BrzDbSymptom brzDbSymptom : brzDbSymptoms) {
                if (brzDbSymptom.containsSymptom(symptomId)) {
                    count++;
                }
            }
            symptomCounts.put(dbSymptom.symptomId, count);
            Logger.d("logger.count", String.format("症状:%s,次数:%d", dbSymptom.symptomName, count));
        }
        return symptomCounts;
    }

    public static TreeMap<String, List<BrzDbSymptom>> groupAll(Context context) {
        // Filters by SpfUser's current user id rather than by getLocalUserId(context).
        List<BrzDbSymptom> brzDbSymptoms = DataSupport.where("localUserId = ? and localStatus >= 0", SpfUser.getInstance().getCurrUserId() + "")
                .find(BrzDbSymptom.class);
        return groupAll(brzDbSymptoms);
    }

    public static TreeMap<String, List<BrzDbSymptom>> groupAll(List<BrzDbSymptom> brzDbSymptoms) {
        // Sorts keys in descending String order; for timestamps with the same number of digits,
        // this puts the newest day first.
        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        };
        return GroupUtils.getListGroup(brzDbSymptoms, "symDay", comparator);
    }

    public static boolean needFullSync(Context context) {
        // Checks every row of the local user regardless of localStatus, so a user whose only rows
        // have a negative localStatus still counts as synced.
        return !DataSupport.isExist(BrzDbSymptom.class, "localUserId = ?", String.valueOf(getLocalUserId(context)));
    }

    /**
     * Duplicates collapse in the set, and empty entries from stray commas are dropped: sym "3,,5"
     * plus "5" becomes "3,5" in HashSet order. Unlike getSymSet, this does not replace a null sym.
     */
    public void addSymptom(String symptom) {
        String[] split = this.sym.split(",");
        Set<String> set = new HashSet<>(Arrays.asList(split));
        set.add(symptom);
        set.remove("");
        this.sym = setToString(set);
    }

    /**
     * Matches whole ids only: with sym "12,3", asking for "1" returns false.
     */
    public boolean containsSymptom(String symptom) {
        String[] split = this.sym.split(",");
        Set<String> set = new HashSet<>(Arrays.asList(split));
        set.remove("");
        return set.contains(symptom);
    }

    /**
     * Strips the brackets and spaces from Set.toString, so {"a","b"} becomes "a,b"; spaces inside
     * an element are removed too.
     */
    public static String setToString(Set<String> set) {
        return set.toString().replace("[", "").replace("]", "").replace(" ", "");
    }

    public long getSymDay() {
        return symDay;
    }

    public String getSymptomShowName() {
        String s = sym;
        String[] strings = s.split(",");
        // Only a sym made of commas alone, such as ",,", splits to an empty array. An empty sym
        // splits to one empty element, which is passed to DBSymptom.getNameById.
        if (strings.length == 0) return "无症状";
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : strings) {
            // Each name is followed by two spaces, including the last one.
            stringBuilder.append(DBSymptom.getNameById(str)).append("  ");
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BrzDbSymptom{");
        sb.append("createTime='").append(createTime).append('\'');
        sb.append(", serNum=").append(serNum);
        sb.append(", sym='").append(sym).append('\'');
        sb.append(", symDay=").append(symDay);
        sb.append(", symId=").append(symId);
        sb.append(", symOther='").append(symOther).append('\'');
        sb.append(", symType='").append(symType).append('\'');
        sb.append(", updateTime='").append(updateTime).append('\'');
        sb.append(", localStatus=").append(localStatus);
        sb.append(", localUserId=").append(localUserId);
        sb.append(", validFlag=").append(validFlag);
        sb.append('}');
        return sb.toString();
    }

    @Override
    protected boolean delDb(Context context) {
        // Deletes by symId, while saveDb matches rows by symDay; always reports true.
        DataSupport.deleteAll(BrzDbSymptom.class, "localUserId = ? and symId = ?",
                String.valueOf(getLocalUserId(context)), String.valueOf(symId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Normalizes sym before writing, so stored strings carry no empty or "null" ids.
        sym = setToString(getSymSet());
        // The upsert key is user plus symDay, so there is one row per day: a second save for the
        // same day overwrites the first.
        return saveOrUpdate("localUserId = ? and symDay = ?",
                (String.valueOf(getLocalUserId(context))), String.valueOf(symDay));
    }

    private Set<String> getSymSet() {
        // Replaces a null sym with an empty string on the field itself, not just in a local
        // variable.
        if (sym == null) {
            sym = "";
        }
        String[] split = sym.split(",");
        Set<String> set = new HashSet<>(Arrays.asList(split));
        // 删除所有空字符串元素
        set.remove("");
        // Also drops the literal text "null", so it never survives a save.
        set.remove("null");
        return set;
    }
}
