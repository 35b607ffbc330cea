/*
 * Links images to a checklist for each local user, with each row keyed by checklistId and imgNo.
 * Rows are read per checklist, patched in place by updateImg when an image's text and URL change,
 * and saved or deleted through the overridden hooks on the same three-part key. The Serializable
 * marker lets whole rows be passed where Java serialization is used.
 */
package custom.wbr.com.libdb;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.TimeUtils;

/**
 * 管理图片与checklist的关系
 */
public class BrzDbImgRelates extends BaseDataSupport implements Serializable {
    /**
     * No SerializedName here; Gson matches an unannotated field by its own name.
     */
    public long checklistId; //checklist Id
    @SerializedName("imgNo")
    public int imgNo; // 图片编号
    @SerializedName("imgStr")
    public String imgStr;
    @SerializedName("imgUrl")
    public String imgUrl; //网络地址
    @SerializedName("serNum")
    public int serNum; //序号
    @SerializedName("updateTime")
    public String updateTime; // 更新时间

    // 本地额外存储字段
    public String localImgPath; //对应本地的图片路径

    //扩展字段
    public String createTime;//创建时间
    public String imgType; //图片类型
    public String imgSource; //图片来源

    /**
     * Unlike the other loaders no localStatus filter is applied, so rows with negative status are
     * returned too.
     */
    public static List<BrzDbImgRelates> loadImgRelatesByChecklistId(Context context, long checklistId) {
        return DataSupport.where("localUserId = ? and checklistId = ?",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(checklistId)).find(BrzDbImgRelates.class);
    }

    /**
     * remoteId is matched against checklistId, localStatus is reset to 0 and updateTime is set to
     * now in yyyy-MM-dd HH:mm:ss form. With no matching row nothing changes and nothing is
     * inserted.
     */
    public static void updateImg(Context context, String imgStr, String imgUrl, long remoteId, int imgNo) {
        ContentValues values = new ContentValues();
        values.put("imgStr", imgStr);
        values.put("imgUrl", imgUrl);
        values.put("localStatus", 0);
        String updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        values.put("updateTime", updateTime);
        //更新数据库
        DataSupport.updateAll(BrzDbImgRelates.class, values, "localUserId = ? and checklistId = ? and imgNo = ?",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(remoteId),
                String.valueOf(imgNo));
    }


    @Override
    public String toString() {
        return "BrzDbImgRelates{" +
                "checklistId=" + checklistId +
                ", imgNo=" + imgNo +
                ", imgStr='" + imgStr + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", serNum=" + serNum +
                ", updateTime='" + updateTime + '\'' +
                ", localImgStr='" + localImgPath + '\'' +
                ", localStatus=" + localStatus +
                ", localUserId=" + localUserId +
                ", validFlag=" + validFlag +
                '}';
    }

    @Override
    protected boolean delDb(Context context) {
        // Removes only the one image with this checklist and number, and returns true whether or
        // not a row matched.
        DataSupport.deleteAll(BrzDbImgRelates.class, "localUserId = ? and checklistId = ? and imgNo = ?",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(checklistId),
                String.valueOf(imgNo));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Every saved row is marked valid.
        validFlag = true;
        // A missing createTime takes updateTime, which may itself be null.
        if (createTime == null)
            createTime = updateTime;
        // The key is user, checklist and image number, so saving a repeated imgNo for the same
        // checklist updates the existing row.
        boolean ret_backup = saveOrUpdate("localUserId = ? and checklistId = ? and imgNo = ?",
                String.valueOf(getLocalUserId(context)),
                String.valueOf(checklistId),
                String.valueOf(imgNo));
        return ret_backup;
    }
}
