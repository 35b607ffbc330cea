/*
 * Holds app-wide settings: the server environment, the base addresses it selects, and one
 * SharedPreferences file behind a lazily created singleton. The address builders are static and
 * choose a branch from sEnvironment, unless the brz.server system property is set; then every
 * builder uses that value instead. Preference methods read and write sp, so init must run before
 * them. Profile methods work on DBUser's current user record. Getters return "" when there is no
 * record and setters then do nothing; otherwise setters change the record and call localSave.
 */
package wbr.com.libbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import custom.wbr.com.libdb.BrzDbUserInfo;
import custom.wbr.com.libdb.DBUser;

import wbr.com.libbase.utils.UserUtils;

/**
 * 缓存
 */

public class SpfUser {

	/**
	 * Only these four values have a named branch. The URL builders treat any other sEnvironment
	 * value like ENV_RELEASE, while getLevel reports it as 未知版本.
	 */
	public static final int ENV_WORK = -2;//内网本地版
	public static final int ENV_TEST = -1;//内网测试版
	public static final int ENV_PRE_RELEASE = 0;//外网测试版
	public static final int ENV_RELEASE = 1;//外网正式版

	/**
	 * -2内网本地版
     * -1内网测试版
	 * 0外网测试版
	 * 1外网正式版
	 */
	public static int sEnvironment = ENV_RELEASE;
	/**
	 * Set back to false by every init call; nothing else in this class reads or sets it.
	 */
	public static volatile Boolean isAppSyncComplete = false;

	//---------------------------------------------------------------------------------------shared preference


	private static volatile SpfUser instance = null;

	private static final String FILE_NAME = "share_brz";
	/**
	 * Null until init runs, so any preference method called earlier throws NullPointerException.
	 */
	private SharedPreferences sp;

	private SpfUser() {
	}

	/**
	 * Double-checked locking on the class. Because instance is volatile, a thread that skips the
	 * lock still sees a fully built object.
	 */
	public static SpfUser getInstance() {
		if(instance == null){
			synchronized (SpfUser.class){
				if(instance == null){
					return (instance = new SpfUser());
				}
			}
		}
		return instance;
	}

	/**
	 * 本机的替身服务器：系统属性 brz.server（如 http://127.0.0.1:8090）指定时，所有接口都指向它
	 */
	public static String getLocalServer(){
		// Read on every call, so setting or clearing the property takes effect for the next
		// address built.
		return System.getProperty("brz.server");
	}

	public static String getDoctorUrl(){
		if(getLocalServer() != null) return getLocalServer() + "/doctor/";
		// Nested ternaries test each constant in turn, and the last branch catches every remaining
		// value.
		return sEnvironment == ENV_WORK
				? "http://192.168.10.166:9093/doctor/"  // 内网local
				: sEnvironment == ENV_TEST
				? "http://192.168.10.102:8080/doctor/"  // 内网黄金
				: sEnvironment == ENV_PRE_RELEASE
				? "http://203.0.113.10:8079/doctor/"  // 外网预生产
				: "http://doctor.api.service.example/doctor/";     // 外网万能url
	}


	public static String getPreviewUrl(String id) {
		// The current time in milliseconds is added as timestamp, so each call gives a different
		// string. "" + id writes a null id as the text null.
		return String.format("%s/sys/form_preview.html#?id=%s&timestamp=%s", getDoctorHost(), "" + id, "" + System.currentTimeMillis());
	}

	public static String getFormResultUrl(String msgId) {
		return String.format("%s/sys/form_result.html#?msgId=%s&timestamp=%s", getDoctorHost(), "" + msgId, "" + System.currentTimeMillis());
	}

	public static String getFormUrl(String msgId) {
		return String.format("%s/sys/form.html#?msgId=%s&timestamp=%s", getDoctorHost(), "" + msgId, "" + System.currentTimeMillis());
	}

	public static String getDoctorHost(){
		// Unlike getDoctorUrl, no path or trailing slash is added, which is why the page builders
		// above start their paths with a slash.
		if(getLocalServer() != null) return getLocalServer();
		return sEnvironment == ENV_WORK
				? "http://192.168.10.166:9093"      // 内网local
				: sEnvironment == ENV_TEST
				? "http://192.168.10.102:8080"      // 内网黄金
				: sEnvironment == ENV_PRE_RELEASE
				? "http://203.0.113.10:8079"       // 外网预生产
				: "http://doctor.api.service.example";    // 外网万能url
	}

	/**
	 * 获取医生真正的Url
	 * 相对路径拼接医生服务地址，多个地址时取第一个
	 */
	public static String getRealUrl(String url){
		// Null, empty or all-space input gives null.
		if(url == null){
			return null;
		}
		url = url.trim();
		if(TextUtils.isEmpty(url)){
			return null;
		}
		// Absolute references are kept, including https ones since only the http prefix is tested,
		// but cut to their first entry. A comma is checked before "||", so a value holding two
		// addresses separated by a comma keeps only the first. Anything else is treated as a path
		// relative to getDoctorUrl.
		if(url.startsWith("http") || url.startsWith("file://")
				|| url.startsWith("content://") || url.startsWith("/storage")){
			try {
				if(url.contains(",")){
					url = url.split(",")[0];
				} else if(url.contains("||")){
					url = url.split("\\|\\|")[0];
				}
			} catch (Exception e){
			}
		} else {
			// Plain concatenation: getDoctorUrl ends with a slash, so "img/a.png" becomes that
			// address followed by img/a.png.
			url = getDoctorUrl() + url;
		}
		return url;
	}

	/**
	 * 获取真正的Url
	 * 相对路径拼接患者服务地址，多个地址时取第一个
	 */
	public static String getSelfRealUrl(String url){
		if(url == null){
			return null;
		}
		url = url.trim();
		if(TextUtils.isEmpty(url)){
			return null;
		}
		// Same rules as getRealUrl, except that relative paths are joined to getBaseUrl.
		if(url.startsWith("http") || url.startsWith("file://")
				|| url.startsWith("content://") || url.startsWith("/storage")){
			try {
				if(url.contains(",")){
					url = url.split(",")[0];
				} else if(url.contains("||")){
					url = url.split("\\|\\|")[0];
				}
			} catch (Exception e){
			}
		} else {
			url = getBaseUrl() + url;
		}
		return url;
	}

	public static String getBaseUrl(){
		// The local-server case adds a single slash, matching the trailing slash of the fixed
		// addresses below.
		if(getLocalServer() != null) return getLocalServer() + "/";
		return sEnvironment == ENV_WORK
				? "http://192.168.10.166:8080/"     	// 内网本地服
				: sEnvironment == ENV_TEST
				? "http://192.168.10.100:8080/"     	// 内网黄金服
				: sEnvironment == ENV_PRE_RELEASE
				? "http://203.0.113.10:8080/"      	// 外网预生产
				: "http://patient.api.service.example/"; 	// 外网万能url
	}

	//---------------------------------------------------------------------------------------正式

	public String getApkUpdateUrl(){
		// Returns "" when nothing has been stored yet.
		return sp.getString(key_url_apk_update, "");
	}
	public SpfUser setApkUpdateUrl(String url){
		sp.edit().putString(key_url_apk_update, url).apply();
		return this;
	}

	/**
	 * 获取当前用户绑定的城市
	 * @return 如 北京市 北京市
	 */
	public String getCurrUserAddress(){

		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();

		// String concatenation turns a null province or city into the text null.
		return userInfo == null ? "" : userInfo.province + " " + userInfo.city;
	}

	/**
	 * 保存当前用户地址
	 * @param address 如 北京市 北京市
	 */
	public SpfUser setCurrUserAddress(String address){

		if(TextUtils.isEmpty(address)) return this;

		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		String[] split;
		// Only the first two space-separated parts are used, so "A B C" sets province A and city
		// B. Text without a space, or a missing user, changes nothing, and two spaces in a row
		// give an empty city.
		if(address.contains(" ")){
			split = address.split(" ");
			if(split.length > 1){
				if(userInfo != null){
					userInfo.province = split[0];
					userInfo.city = split[1];
					userInfo.localSave();
				}
			}
		}
		return this;
	}
	
	/**
	 * 获取当前用户的年龄
	 * @return 如 17
	 */
	public String getCurrUserAge(){

		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			try{
				// Any exception thrown while computing the age gives "".
				return "" + TelCheck.getCurrentAgeByBirthdate(userInfo.birthday);
			}catch (Exception e){
                return "";
            }
		}
		return "";
	}

	/**
	 * 获取当前用户的头像
	 */
	public String getCurrUserAvatar(){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.imgStr;
	}

	/**
	 * 设置当前用户的头像
	 */
	public SpfUser setCurrUserAvatar(String imgStr){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.imgStr = imgStr;
			userInfo.localSave();
		}
		return this;
	}

	/**
	 * 获取当前用户的生日
	 * @return 如 2000-01-01
	 */
	public String getCurrUserBirth(){

		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			try{
				// Parsed only to test that the birthday fits yyyy-MM-dd. The parse result is
				// discarded: the stored string is returned as is, or "" if the parse throws.
				TimeUtils.time2Stamp(userInfo.birthday, "yyyy-MM-dd");
				return userInfo.birthday;
			}catch (Exception e){
				e.printStackTrace();
				return "";
			}
		}
		return "";
	}

	public SpfUser setCurrUserBirth(String birth){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.birthday = birth;
			userInfo.localSave();
		}
		return this;
	}

	/**
	 * 获取当前用户绑定的城市
	 * @return 如 北京
	 */
	public String getCurrUserCity(){

		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.city;
	}

	/**
	 * 保存当前用户城市
	 * @param city 如 北京
	 */
	public SpfUser setCurrUserCity(String city){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.city = city;
			userInfo.localSave();
		}
		return this;
	}

	public String getCurrUserHeight() {
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			// The stored number is turned into text by UserUtils with argument 1, the same
			// argument the setter below passes when storing.
			return UserUtils.convertValueStr(userInfo.height, 1);
		}
		return "";
	}

	public SpfUser setCurrUserHeight(String height) {
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			// Double.parseDouble throws on null or non-numeric text before anything is saved, and
			// is only reached when a current user exists.
			userInfo.height = UserUtils.convertValue(Double.parseDouble(height), 1);
			userInfo.localSave();
		}
		return this;
	}

	/**
	 * 获取当前用户id
	 */
	public long getCurrUserId(){
		// Long.parseLong throws NumberFormatException if DBUser returns an id that is null or not
		// a whole number.
		return Long.parseLong(DBUser.getInstance().getUserId());
	}

	/**
	 * 获取当前用户的姓名
	 */
	public String getCurrUserName(){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.username;
	}

	public SpfUser setCurrUserName(String username){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.username = username;
			userInfo.localSave();
		}
		return this;
	}

	/**
	 * 获取当前用户绑定的手机号码
	 */
	public String getCurrUserPhone(){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.telephone;
	}

	public SpfUser setCurrUserPhone(String phoneStr){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.telephone = phoneStr;
			userInfo.localSave();
		}
		return this;
	}

	public String getCurrUserProvince(){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.province;
	}

	public SpfUser setCurrUserProvince(String prov){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.province = prov;
			userInfo.localSave();
		}
		return this;
	}

	public String getCurrUserRealName() {
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.realName;
	}

	public SpfUser setCurrUserRealName(String realName) {
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.realName = realName;
			userInfo.localSave();
		}
		return this;
	}

	public String getCurrUserRegisterTime(){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.createTime;
	}

	public SpfUser setCurrUserRegisterTime(String str){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.createTime = str;
			userInfo.localSave();
		}
		return this;
	}

	public String getCurrUserSex(){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.sex;
	}

	public SpfUser setCurrUserSex(String sex){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.sex = sex;
			userInfo.localSave();
		}
		return this;
	}

	public String getCurrUserSickness(){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		return userInfo == null ? "" : userInfo.sickness;
	}

	public SpfUser setCurrUserSickness(String sickness){
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.sickness = sickness;
			userInfo.localSave();
		}
		return this;
	}

	/**
	 * 获取当前用户的token
	 */
	public String getCurrUserToken(){
		return DBUser.getInstance().getToken();
	}

	public String getCurrUserWeight() {
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			return UserUtils.convertValueStr(userInfo.weight, 1);
		}
		return "";
	}

	public SpfUser setCurrUserWeight(String weight) {
		BrzDbUserInfo userInfo = DBUser.getInstance().getCurrentUserInfo();
		if(userInfo != null){
			userInfo.weight = UserUtils.convertValue(Double.parseDouble(weight), 1);
			userInfo.localSave();
		}
		return this;
	}

	/**
	 * 获取当前版本级别
	 */
	public String getLevel(){
		return sEnvironment == ENV_WORK ? "内网本地版"
				: (sEnvironment == ENV_TEST
				? "内网测试版"
				: sEnvironment == ENV_PRE_RELEASE ? "外网测试版"
				: sEnvironment == ENV_RELEASE ? "外网正式版" : "未知版本");
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public SpfUser init(Context context) {
		isAppSyncComplete = false;
		// Resets the sync flag and opens the private preferences file; calling init again
		// reassigns sp.
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return this;
	}

	//---------------------------------------------------------------------------------------
	// 服务端更新App的url
	public static final String key_url_apk_update = "key_url_apk_update";

	// 是否已显示引导
	public static final String key_guide_show = "key_guide_show";
	// 当前是否已经确认隐私政策
	public static final String key_privacy_confirm = "key_privacy_confirm";

	//---------------------------------------------------------------------------------------guide show

	public boolean isGuideShowed(){
		return sp.getBoolean(key_guide_show, false);
	}

	public SpfUser setGuideShowed(boolean showed){
		// apply changes the in-memory value at once and writes to disk in the background, so later
		// reads see it immediately.
		sp.edit().putBoolean(key_guide_show, showed).apply();
		return this;
	}

	//---------------------------------------------------------------------------------------privacy

	public boolean isPrivacyConfirmed(){
		return sp.getBoolean(key_privacy_confirm, false);
	}

	public SpfUser setPrivacyConfirmed(boolean confirmed){
		sp.edit().putBoolean(key_privacy_confirm, confirmed).apply();
		return this;
	}

	//---------------------------------------------------------------------------------------fix plan bug

	public void closeFixPlanBug(){
		// The key includes the current user id, so the flag is kept per user. getNeedFixPlanBug
		// reports true for a user until this has been called for them.
		sp.edit().putBoolean("20201204-fixplan-" + DBUser.getInstance().getUserId(), false).apply();
	}

	public boolean getNeedFixPlanBug(){
		return sp.getBoolean("20201204-fixplan-" + DBUser.getInstance().getUserId(), true);
	}

	//---------------------------------------------------------------------------------------旧版页面

	// 旧版引导页（BootPageActivity）是否已经看过
	public static final String key_first_login = "key_first_login";

	public boolean getFirstLogin(){
		return sp.getBoolean(key_first_login, false);
	}

	public SpfUser setFirstLogin(boolean firstLogin){
		sp.edit().putBoolean(key_first_login, firstLogin).apply();
		return this;
	}

	// 旧版页面的同步时间：和新版一样存在当前用户的 BrzUserPref 里

	public Long getLastSyncZiCeCAT(){
		// The time is kept as decimal text in the current user's preference record; Long.valueOf
		// throws NumberFormatException if that text is not a number.
		return Long.valueOf(DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestCAT());
	}

	public SpfUser setLastSyncZiCeCAT(Long lastSync){
		// Stored through String.valueOf, the same text form the getter above parses back.
		DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestCAT(String.valueOf(lastSync));
		return this;
	}

	public Long getLastSyncZiCeCOPD(){
		return Long.valueOf(DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestCOPD());
	}

	public SpfUser setLastSyncZiCeCOPD(Long lastSync){
		DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestCOPD(String.valueOf(lastSync));
		return this;
	}

	public Long getLastSyncZiCeMMRC(){
		return Long.valueOf(DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestMMRC());
	}

	public SpfUser setLastSyncZiCeMMRC(Long lastSync){
		DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestMMRC(String.valueOf(lastSync));
		return this;
	}

	public SpfUser setLastSyncChecklistImg(long lastSync){
		// Like the setters below, stores the time as decimal text in the current user's preference
		// record, replacing the previous value.
		DBUser.getInstance().getCurrentUserPref().setLastSyncChecklistImg(String.valueOf(lastSync));
		return this;
	}

	public SpfUser setLastSyncMedOutline(long lastSync){
		DBUser.getInstance().getCurrentUserPref().setLastSynMedOutline(String.valueOf(lastSync));
		return this;
	}

	public SpfUser setLastSyncMedPlan(Long lastSync){
		DBUser.getInstance().getCurrentUserPref().setLastSyncMedPlan(String.valueOf(lastSync));
		return this;
	}

	public SpfUser setLastSyncMedCommon(Long lastSync){
		DBUser.getInstance().getCurrentUserPref().setLastSyncMedCommon(String.valueOf(lastSync));
		return this;
	}

}
