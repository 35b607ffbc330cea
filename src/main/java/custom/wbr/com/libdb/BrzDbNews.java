/*
 * Maps a news item from JSON through Gson's @SerializedName keys and keeps it as a local row keyed
 * by local user id and informationId. getDesc builds a one-line caption from its source and date.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.TimeUtils;

@SuppressWarnings("unused")
public class BrzDbNews extends BaseDataSupport {

    @SerializedName("appId")
    public String appId;
    @SerializedName("informationId")
    public long informationId;
    @SerializedName("classify")
    public int classify;
    @SerializedName("collectNum")
    public long collectNum;
    @SerializedName("source")
    public String source;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("groupName")
    public String groupName;
    @SerializedName("img1")
    public String img1;
    @SerializedName("img2")
    public String img2;
    @SerializedName("img3")
    public String img3;
    @SerializedName("label")
    public String label;
    @SerializedName("likeNum")
    public long likeNum;
    @SerializedName("remark")
    public String remark;
    @SerializedName("reviewNum")
    public long reviewNum;
    @SerializedName("title")
    public String title;
    @SerializedName("topFlag")
    public boolean topFlag;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("url1")
    public String url1;
    @SerializedName("url2")
    public String url2;
    @SerializedName("url3")
    public String url3;
    @SerializedName("video")
    public String video;
    @SerializedName("serNum")
    public int serNum;
    @SerializedName("dataSource")
    public String dataSource;

    /**
     * Parses createTime as "yyyy-MM-dd HH:mm:ss" and keeps only month and day ("MM-dd"). It then
     * joins source and that text with two spaces.
     */
    public String getDesc() {
        String timeUp;
        long timeStamp = TimeUtils.time2Stamp(createTime, "yyyy-MM-dd HH:mm:ss");
        timeUp = TimeUtils.stamp2Time(timeStamp, "MM-dd");
        Object[] objects = new Object[2];
        objects[0] = source;
        // classify 61 / 62: advert items, shown with the advert label instead of the date
        objects[1] = (classify == 61
                || classify == 62) ? "广告" : timeUp;
        return String.format("%1$s  %2$s", objects);
    }

    @Override
    protected boolean delDb(Context context) {
        // Removes the current user's row with this informationId. Returns true whatever the
        // outcome.
        DataSupport.deleteAll(BrzDbNews.class, "localUserId = ? and informationId = ?",
                String.valueOf(getLocalUserId(context)), String.valueOf(informationId));
        return true;
    }

    @Override
    protected boolean saveDb(Context context) {
        // Each saved news row is marked valid before the write on localUserId and informationId,
        // which updates a matching row or inserts one.
        validFlag = true;
        return saveOrUpdate("localUserId = ? and informationId = ?",
                String.valueOf(getLocalUserId(context)), String.valueOf(informationId));
    }
}
