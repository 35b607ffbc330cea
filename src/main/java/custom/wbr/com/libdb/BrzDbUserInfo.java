/*
 * Caches user profiles in LitePal keyed by the string userId. It extends DataSupport directly, not
 * BaseDataSupport, so it carries its own validFlag and has no local-user or localStatus columns.
 */
package custom.wbr.com.libdb;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.DataSupport;

public class BrzDbUserInfo extends DataSupport {

    public long attTime;
    public double balance;
    public String birthday;
    public String city;
    public String createTime;
    public String dataSource;
    public String email;
    public double height;
    public boolean isAttention;
    public long lastLogin;
    public long lastSync;
    public String nickname;
    public String province;
    /**
     * The JSON key is the lowercase realname.
     */
    @SerializedName("realname") public String realName;
    public int serNum;
    public String sex;
    public String accountType;
    public String password;
    public String sickness;
    public String telephone;
    public String updateTime;
    public String userId;
    public int userLevel;
    public String userWechat;
    public String username;
    public boolean validFlag;
    public double weight;
    public String account;
    public boolean authFlag;
    public String imgStr;
    public String imgUrl;

    public static BrzDbUserInfo getUserInfo(String userId) {
        // An empty id or "0" returns null without a query.
        if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, "0")) return null;
        return DataSupport.where("userId = ?", userId).findLast(BrzDbUserInfo.class);
    }

    public void localSave() {
        if (userId == null) return;
        // Upserts on userId, so saving the same user again overwrites the stored profile; a null
        // userId saves nothing.
        saveOrUpdate("userId = ?", userId);
    }
}
