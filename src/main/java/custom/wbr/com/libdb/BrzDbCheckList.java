/*
 * Holds exam checklist records for the local user, each able to carry related BrzDbImgRelates
 * images linked by checklistId. The static loaders return the user's rows with localStatus >= 0,
 * newest checkDate first, filtered by id or by including or excluding one checkType.
 * groupCheckListByType buckets a list by checkType. The class implements Checkable so a list UI
 * can track selection in the in-memory isChecked flag. Saving keys rows on localUserId plus
 * checklistId, and deleting removes both the checklist rows and their image rows.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.widget.Checkable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.utils.Logger;

/**
 * Title: BrzDbCheckList <br>
 * Description: 检查单
 */
public class BrzDbCheckList extends BaseDataSupport implements Checkable {

    @SerializedName("checkDate")
    public String checkDate;

    @SerializedName("checkType")
    public String checkType;

    @SerializedName("checklistId")
    public long checklistId;

    @SerializedName("createTime")
    public String createTime;

    @SerializedName("dataSource")
    public String dataSource;

    @SerializedName("remark")
    public String remark;

    @SerializedName("serNum")
    public int serNum;

    @SerializedName("typeParent")
    public String typeParent;

    @SerializedName("updateTime")
    public String updateTime;

    /**
     * Set through setImgRelates; loadDbImgRelatesByCheckListId reads the images from the
     * BrzDbImgRelates table by checklistId rather than from this field.
     */
    @SerializedName("imgRelates")
    public ArrayList<BrzDbImgRelates> imgRelates;

    private boolean isChecked;//false正常状态，true处于选中状态

    /**
     * Keys iterate in ascending checkType text order, and each group stays newest checkDate first
     * because the input is sorted before bucketing.
     */
    public static TreeMap<String, List<BrzDbCheckList>> groupCheckListByType(List<BrzDbCheckList> bloods) {
        TreeMap<String, List<BrzDbCheckList>> groupList = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {//升序排序
                return lhs.compareTo(rhs);
            }
        });
        if (bloods.isEmpty()) {
            return groupList;
        }
        // Sorts the caller's list in place by checkDate text, descending; a null checkDate throws
        // here, outside the try below.
        Collections.sort(bloods, new Comparator<BrzDbCheckList>() {
            @Override
            public int compare(BrzDbCheckList o1, BrzDbCheckList o2) {
                return o2.checkDate.compareTo(o1.checkDate);
            }
        });// 日期降序排序
        try {
            String key;
            for (BrzDbCheckList blood : bloods) {
                key = blood.checkType;
                if (groupList.containsKey(key)) {
                    groupList.get(key).add(blood);
                } else {
                    List<BrzDbCheckList> value = new ArrayList<>();
                    value.add(blood);
                    groupList.put(key, value);
                }
            }

        } catch (Exception e) {
            // A failure while bucketing, such as a null checkType reaching the map's comparator,
            // is logged and the groups built so far are returned.
            e.printStackTrace();
            Logger.e("BrzDbCheckList", "" + e.getMessage());
        }
        return groupList;
    }

    /**
     * Reuses this class's where clause and ordering, so clazz must map to a table with
     * localUserId, localStatus and checkDate columns.
     */
    public static <T> List<T> loadAllValid(Context appCxt, Class<T> clazz) {
        List<T> list = DataSupport.where("localUserId = ? and localStatus >= 0", Long.toString(getLocalUserId(appCxt))).order("checkDate desc").find(clazz);
        return list;
    }

    public static BrzDbCheckList loadByChecklistId(Context appCxt, long checklistId) {
        // Ordered newest first, so findLast yields the match with the earliest checkDate, or null
        // when none match.
        BrzDbCheckList last = DataSupport.where("localUserId = ? and checklistId = ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(checklistId)).order("checkDate desc").findLast(BrzDbCheckList.class);
        return last;
    }

    public static List<BrzDbImgRelates> loadDbImgRelatesByCheckListId(Context appCxt, long checklistId) {
        List<BrzDbImgRelates> list = DataSupport.where("localUserId = ? and localStatus >= 0 and checklistId = ?", Long.toString(getLocalUserId(appCxt)), String.valueOf(checklistId)).find(BrzDbImgRelates.class);
        return list;
    }

    public static List<BrzDbCheckList> loadIfCheckType(Context appCxt, String ifCheckType) {
        List<BrzDbCheckList> list = DataSupport.where("localUserId = ? and checkType = ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(ifCheckType)).order("checkDate desc").find(BrzDbCheckList.class);
        return list;
    }

    public static List<BrzDbCheckList> loadUnlessCheckType(Context appCxt, String filterType) {
        // An SQL != comparison never matches NULL, so rows with no checkType are left out as well.
        List<BrzDbCheckList> list = DataSupport.where("localUserId = ? and checkType != ? and localStatus >= 0", String.valueOf(getLocalUserId(appCxt)), String.valueOf(filterType)).order("checkDate desc").find(BrzDbCheckList.class);
        return list;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * @return 检查单里面的图片们
     */
    public List<BrzDbImgRelates> loadDbImgRelates(Context context) {
        // Delegates to BrzDbImgRelates with this record's checklistId.
        List<BrzDbImgRelates> list = BrzDbImgRelates.loadImgRelatesByChecklistId(context, this.checklistId);
        return list;
    }

    public void setImgRelates(ArrayList<BrzDbImgRelates> imgRelates) {
        this.imgRelates = imgRelates;
    }

    @Override
    public String toString() {
        return "BrzDbCheckList{" +
                "checkDate='" + checkDate + '\'' +
                ", checkType='" + checkType + '\'' +
                ", checklistId=" + checklistId +
                ", createTime='" + createTime + '\'' +
                ", dataSource='" + dataSource + '\'' +
                ", remark='" + remark + '\'' +
                ", serNum=" + serNum +
                ", typeParent='" + typeParent + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", localStatus=" + localStatus +
                ", localUserId=" + localUserId +
                ", validFlag=" + validFlag +
                '}';
    }

    /**
     * 切换选中状态
     */
    @Override
    public void toggle() {
        setChecked(!isChecked);
    }


    @Override
    protected boolean delDb(Context appCxt) {
        // Deletes the checklist rows first, then every image row with the same user and
        // checklistId, and returns true whatever the delete counts.
        DataSupport.deleteAll(BrzDbCheckList.class, "localUserId = ? and checklistId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(checklistId));
        DataSupport.deleteAll(BrzDbImgRelates.class, "localUserId = ? and checklistId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(checklistId));
        return true;
    }

    @Override
    protected boolean saveDb(Context appCxt) {
        return saveOrUpdate("localUserId = ? and checklistId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(checklistId));
    }
}
