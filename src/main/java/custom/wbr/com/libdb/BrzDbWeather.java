/*
 * Caches the latest weather report as a single LitePal row pinned to userId 0. getCurrWeather
 * reads that row and saveOrUpdate writes it.
 */
package custom.wbr.com.libdb;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;

public class BrzDbWeather extends DataSupport implements Serializable {
    @SerializedName("city") public String city;
    @SerializedName("weaImgUrl") public String weaImgUrl;
    @SerializedName("wea") public String wea;
    @SerializedName("air") public int air;
    @SerializedName("airTips") public String airTips;
    @SerializedName("currTem") public String currTem;
    @SerializedName("minTem") public String minTem;
    @SerializedName("maxTem") public String maxTem;

    // always 0, so only a single weather row is kept
    @Column(unique = true, defaultValue = "0") private long userId;

    public BrzDbWeather() {

    }

    public static BrzDbWeather getCurrWeather() {
        return DataSupport.where("userId = 0").findLast(BrzDbWeather.class);
    }

    public String getRealImgUrl() {
        // Drops the base URL's last character before appending weaImgUrl; an empty base URL makes
        // substring throw.
        return SpfUser.getBaseUrl().substring(0, SpfUser.getBaseUrl().length() - 1) + weaImgUrl;
    }

    public void saveOrUpdate() {
        // Forces the key to 0 before the upsert, so a new report replaces the old row.
        userId = 0;
        saveOrUpdate("userId = ?", userId + "");
    }
}
