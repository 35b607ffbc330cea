/*
 * Downloads the signed-in user's server data into the local database in a fixed order, on a worker
 * thread. onHandleIntent calls each download step in turn. Most steps post an EventAppSync
 * progress message, POST a body holding the user token and a stored lastSync mark, store the
 * returned rows, and several then start a matching upload service. The shared flag
 * SpfUser.isAppSyncComplete controls the run: null while a run is under way, false when a run may
 * start or has stopped early, and true once every step has finished. A step that returns false
 * stops the chain and leaves the flag false, so a later intent can start over.
 */
package com.dranotra.dell.brz002.service;

import android.app.IntentService;
import android.content.Intent;

import com.dranotra.dell.brz002.event.EventAdDownload;
import com.dranotra.dell.brz002.event.EventWeather;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libdb.BrzDb6mwt;
import custom.wbr.com.libdb.BrzDbAds;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbBmi;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbWeather;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libdb.DBCOPD;
import custom.wbr.com.libdb.DBMRC;
import custom.wbr.com.libdb.DBMedcin;
import custom.wbr.com.libdb.DBSymptom;
import custom.wbr.com.libdb.DBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventAppSync;
import wbr.com.libbase.event.EventUserLogout;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.utils.Logger;

/**
 * IntentService handles queued intents one at a time on its own background thread, so the blocking
 * executeBaseResult calls below never run on the main thread.
 */
public class AppSyncService extends IntentService {
  private static final String TAG = ">>>sync";

  public AppSyncService () {
    super("AppSyncService");
  }

  @Override
  protected void onHandleIntent (Intent intent) {
    // Only a false flag lets a run start. Null (a run in progress) and true (already done) both
    // return before any network call. Setting null next marks this run as in progress until it
    // ends as true or false.
    if (SpfUser.isAppSyncComplete == null || SpfUser.isAppSyncComplete) {
      return;
    }
    SpfUser.isAppSyncComplete = null;
    //开始下载
    if (!downloadAdvertising()) {
      SpfUser.isAppSyncComplete = false;
      return;
    }
    if (!downloadUserDev()) {
      SpfUser.isAppSyncComplete = false;
      return;
    }
    if(!downloadMedicine()){
      SpfUser.isAppSyncComplete = false;
      return;
    }
    if(!downloadFev1()){
      SpfUser.isAppSyncComplete = false;
      return;
    }
    if(!downloadOx()){
      SpfUser.isAppSyncComplete = false;
      return;
    }
    // Both services are started here, after the oxygen step. MedPlanSyncService is also started
    // inside downloadMedicine when that request succeeds.
    startService(new Intent(getApplicationContext(),MedRecordSyncService.class));
    startService(new Intent(getApplicationContext(),MedPlanSyncService.class));
    if(!downloadSymptomBase()){
      SpfUser.isAppSyncComplete = false;
      return;
    }
    if(!downloadSymptomRecord()){
      SpfUser.isAppSyncComplete = false;
      return;
    }


    if(!syncWeather()){
      SpfUser.isAppSyncComplete = false;
      return;
    }

    if(!downloadBodyTemp()){
      SpfUser.isAppSyncComplete = false;
      return;
    }
    if(!download6mwt()){
      SpfUser.isAppSyncComplete = false;
      return;
    }

    // The CAT, COPD and mMRC downloads share this one map. Each call puts its own mark under the
    // same lastSync key, replacing the previous one, before sending. These three return nothing,
    // so whatever their result the run goes on to the completion below.
    Map<String, Object> headT = new HashMap<>();
    headT.put("token", SpfUser.getInstance().getCurrUserToken());
    EventBus.getDefault().post(new EventAppSync(false, "正在下载CAT数据..."));
    downloadcat(headT);
    EventBus.getDefault().post(new EventAppSync(false, "正在下载COPD数据..."));
    downloadcopd(headT);
    EventBus.getDefault().post(new EventAppSync(false, "正在下载mMRC数据..."));
    downloadmmrc(headT);

    startService(new Intent(getApplicationContext(),ChecklistSyncService.class));
    // This is reached only when every earlier step returned true. The EventAppSync posted next is
    // the only one built with true as its first argument.
    SpfUser.isAppSyncComplete = true; //完成全部下载
    EventBus.getDefault().post(new EventAppSync(true, "下载完成"));
  }


  //下载广告
  private boolean downloadAdvertising () {
    // Sends just the user id, with no lastSync mark. If the response holds a non-null list, it
    // replaces the whole local ad table and each ad's image is preloaded.
    EventBus.getDefault().post(new EventAppSync(false, "正在下载展板信息..."));
    Map<String, Object> map = new HashMap<>();
    String url = SpfUser.getBaseUrl() + "advertising/findList";
    map.put("userId", String.valueOf(SpfUser.getInstance().getCurrUserId()));
    BaseResult baseResult = OkNet.post().url(url).upJson(map).build().executeBaseResult();
    if (baseResult.isLogout()) {
      EventBus.getDefault().post(new EventUserLogout());
      return false; //用户已经被登出了; 暴力返回，停止所有的下载操作
    } else if (baseResult.isSuccess()) {
      Logger.d(TAG, "<<<success " + url);
      List<BrzDbAds> netNewItems = baseResult.convert("advertisingList", new TypeToken<List<BrzDbAds>>() {}.getType());
      if (netNewItems != null) {
        // deleteAll runs before the inserts, so an empty list leaves no ads stored. A null list
        // skips this block and keeps the old ads.
        DataSupport.deleteAll(BrzDbAds.class);
        for (BrzDbAds dbAds : netNewItems) {
          dbAds.netOperation(getApplicationContext());
          // preload() pulls the image into Glide's cache without a view to show it in, so a later
          // display can load it from the cache.
          Glide.with(getApplicationContext()).load(SpfUser.getRealUrl(dbAds.adImg)).preload();
        }
      }
    } else if (baseResult.isConnectError()) { //服务器连接出错; 需要停止下载其他内容，留待以后重新下载
      return false;
    } else {
      // Other failures are only logged. The method still falls through to post EventAdDownload and
      // return true.
      printError(url, baseResult);
    }
    EventBus.getDefault().post(new EventAdDownload());//发送表示新的广告下载完成
    return true;
  }

  /**
   * Logs the URL with the result code and message. Every step that checks for errors uses it,
   * except syncWeather and the CAT, COPD and mMRC downloads, which log nothing on failure.
   */
  private void printError (String url, BaseResult result) {
    Logger.e(TAG, ">>>failure " + url + " code=" + result.getResultCode() + ",msg=" + result.getResultMsg());
  }


  //下载设备
  private boolean downloadUserDev () {
    // Sends the device mark stored in the current user's prefs together with the token.
    EventBus.getDefault().post(new EventAppSync(false, "正在下载设备数据..."));
    String url = SpfUser.getBaseUrl() + "userdev/downloaduserdev";
    Map<String, Object> params = new HashMap<>();
    params.put("token", SpfUser.getInstance().getCurrUserToken());
    params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncDevice());
    BaseResult baseResult = OkNet.post().url(url).upJson(params).build().executeBaseResult();
    if (baseResult.isLogout()) {
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    } else if (baseResult.isSuccess()) {
      Logger.d(TAG, "<<<success " + url);
      List<BrzDbDevice> netChangeItems = baseResult.convert("userDevList", new TypeToken<List<BrzDbDevice>>() {}.getType());
      if (netChangeItems != null) {
        // Unlike the other steps, the new mark is read as a long from the data, with 0 if it is
        // absent. It is passed to syncDownloadDBDevice along with the rows instead of being
        // written to the prefs here.
        long lastSync = baseResult.getValueFromData("lastSync", 0L);
        BrzDbDevice.syncDownloadDBDevice(getApplicationContext(), netChangeItems, lastSync);
      }
      //下载完成后再同步上传
      startService(new Intent(getApplicationContext(), DeviceSyncService.class));
    } else {
      printError(url, baseResult);
    }
    return true;
  }

  /**
   * Upserts each downloaded medicine by medId and forces collection to false on every row before
   * saving. On any successful response, even one without a list, it then starts three upload
   * services.
   */
  private boolean downloadMedicine () {
    EventBus.getDefault().post(new EventAppSync(false, "正在下载药品库..."));
    String url = SpfUser.getBaseUrl() + "medicine/downloadmed";
    Map<String, Object> params = new HashMap<>();
    params.put("token", SpfUser.getInstance().getCurrUserToken());
    params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncMedBase());
    BaseResult baseResult = OkNet.post().url(url).upJson(params).build().executeBaseResult();
    if (baseResult.isLogout()) {
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    } else if (baseResult.isSuccess()) {
      Logger.d(TAG, "<<<success " + url);
      List<DBMedcin> netChangeItems = baseResult.convert("medList", new TypeToken<List<DBMedcin>>() {}.getType());
      if (netChangeItems != null) {
        for (DBMedcin changeItem : netChangeItems) {
          changeItem.collection = false;//默认认为是普通药品
          // saveOrUpdate updates the row whose medId matches the condition, or inserts a new row
          // if none does. The id is joined to an empty string because the condition arguments are
          // strings.
          changeItem.saveOrUpdate("medId = ?", "" + changeItem.getMedId());
        }
        // The mark moves forward only when a list was parsed. A success without medList therefore
        // asks again from the same mark next time.
        DBUser.getInstance().getCurrentUserPref().setLastSyncMedBase(baseResult.getLastSync());
      }

      startService(new Intent(getApplicationContext(),UserMedSyncService.class));//上传强制的药品信息
      startService(new Intent(getApplicationContext(),UrgentSyncService.class));//上传突发事件的药品使用与药品信息
      startService(new Intent(getApplicationContext(),MedPlanSyncService.class));
    } else {
      printError(url, baseResult);
    }
    return true;
  }

  /**
   * Applies each FEV1 row through its own netOperation, stores the new FEV1 mark only if the list
   * parsed, and starts Fev1SyncService on any successful response.
   */
  private boolean downloadFev1(){

    EventBus.getDefault().post(new EventAppSync(false, "正在下载FEV1数据..."));
    Map<String, Object> map = new HashMap<>();
    String url = SpfUser.getBaseUrl() + "fev1/downloadfev1";
    map.put("token", SpfUser.getInstance().getCurrUserToken());
    map.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestFEV1());

    BaseResult baseResult = OkNet.post().url(url).upJson(map).build().executeBaseResult();
    if(baseResult.isLogout()){
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    }else if(baseResult.isSuccess()){
      Logger.d(TAG, "<<<success " + url);
      List<BrzDbFev1> fev1s = baseResult.convert("fev1List", new TypeToken<List<BrzDbFev1>>(){}.getType());
      if(fev1s!=null){
        for (BrzDbFev1 fev1 : fev1s){
          fev1.netOperation(getApplicationContext());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestFEV1(baseResult.getLastSync());
      }
      startService(new Intent(getApplicationContext(),Fev1SyncService.class));
    }else {
      printError(url, baseResult);
    }

    return true;

  }
  /**
   * Applies each blood-oxygen row newer than the stored oxygen mark. BloodOxygenSyncService,
   * started afterwards, sends rows whose localStatus marks them as added or deleted on the device.
   */
  private boolean downloadOx(){
    EventBus.getDefault().post(new EventAppSync(false, "正在下载血氧数据..."));
    String url = SpfUser.getBaseUrl() + "ox/downloadox";
    Map<String, Object> map = new HashMap<>();
    map.put("token", SpfUser.getInstance().getCurrUserToken());
    map.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestOxygen());
    BaseResult baseResult = OkNet.post().url(url).upJson(map).build().executeBaseResult();
    if(baseResult.isLogout()){
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    }else if(baseResult.isSuccess()){
      Logger.d(TAG, "<<<success " + url);

      List<BrzDbBloodOxygen> ox = baseResult.convert("oxList",new TypeToken<List<BrzDbBloodOxygen>>(){}.getType());
      if(ox!=null){
        for(BrzDbBloodOxygen bloodOxygen : ox){
          bloodOxygen.netOperation(getApplicationContext());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestOxygen(baseResult.getLastSync());
      }
      startService(new Intent(getApplicationContext(),BloodOxygenSyncService.class));
    }else{
      printError(url, baseResult);
    }
    return true;
  }

  /**
   * Downloads medication plans newer than the plan mark, applies each through netOperation,
   * advances the mark, and starts MedPlanSyncService.
   */
  private boolean downloadMedPlan(){
    EventBus.getDefault().post(new EventAppSync(false, "正在下载用药计划..."));
    String url = SpfUser.getBaseUrl() + "medplan/downloadplan";
    Map<String, Object> map = new HashMap<>();
    map.put("token",SpfUser.getInstance().getCurrUserToken());
    map.put("lastSync",DBUser.getInstance().getCurrentUserPref().getLastSyncMedPlan());

    BaseResult baseResult = OkNet.post().url(url).upJson(map).build().executeBaseResult();

    if(baseResult.isLogout()){
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    }else if(baseResult.isSuccess()){
      Logger.d(TAG, "<<<success " + url);
      List<BrzDbMedicinePlan> medplans = baseResult.convert("planList",new TypeToken<List<BrzDbMedicinePlan>>(){}.getType());
      if(medplans!=null){
        for(BrzDbMedicinePlan medicinePlan : medplans){
          medicinePlan.netOperation(getApplicationContext());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSyncMedPlan(baseResult.getLastSync());
      }
      startService(new Intent(getApplicationContext(),MedPlanSyncService.class));//上传用药计划
    }else{
      printError(url, baseResult);
    }
    return true;
  }

  /**
   * Fetches the symptom catalogue with lastSync fixed at "0" and setType "4001". The list is
   * converted with no key name, unlike the other steps. Rows are upserted by symptomId and no mark
   * is stored.
   */
  private boolean downloadSymptomBase(){
    EventBus.getDefault().post(new EventAppSync(false, "正在下载症状..."));
    String url = SpfUser.getBaseUrl() + "base/list";
    Map<String, Object> map = new HashMap<>();
    map.put("lastSync","0");
    map.put("valueType","String");
    map.put("setType","4001");

    BaseResult baseResult = OkNet.post().url(url).upJson(map).build().executeBaseResult();

    if(baseResult.isLogout()){
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    }else if(baseResult.isSuccess()){
      Logger.d(TAG, "<<<success " + url);
      List<DBSymptom> symptoms = baseResult.convert(new TypeToken<List<DBSymptom>>(){}.getType());
      if(symptoms!=null){
        for(DBSymptom symptom : symptoms){
          symptom.saveOrUpdate("symptomId = ?",symptom.symptomId);
        }
      }
    }else{
      printError(url, baseResult);
    }

    return true;
  }

  /**
   * Applies daily symptom rows first, then advances the daily-symptom mark, then starts
   * SymptomSyncService, the same order the FEV1 step uses.
   */
  private boolean downloadSymptomRecord(){
    String url = SpfUser.getBaseUrl() + "symp/downloadsymp";
    EventBus.getDefault().post(new EventAppSync(false, "正在下载每日症状..."));
    //download symp record
    Map<String, Object> params = new HashMap<>();
    params.put("token", SpfUser.getInstance().getCurrUserToken());
    params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncDailySymptom());

    BaseResult baseResult = OkNet.post().url(url).upJson(params).build().executeBaseResult();
    if (baseResult.isLogout()) {
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    } else if (baseResult.isSuccess()) {
      Logger.d(TAG, "<<<success " + url);
      List<BrzDbSymptom> netChangeItems = baseResult.convert("sympList", new TypeToken<List<BrzDbSymptom>>() {}.getType());
      if (netChangeItems != null) {
        for (BrzDbSymptom changeItem : netChangeItems) {
          changeItem.netOperation(getApplicationContext());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSyncDailySymptom(baseResult.getLastSync());
      }
      startService(new Intent(getApplicationContext(), SymptomSyncService.class));
    } else {
      printError(url, baseResult);
    }
    return true;
  }

  /**
   * Shares its endpoint with download6mwt, and the two differ only by monitorType, "30" here and
   * "20" there. Rows are stored as BrzDbBmi and tracked by the Bmi mark, and no token is added to
   * the body.
   */
  private boolean downloadBodyTemp(){
    EventBus.getDefault().post(new EventAppSync(false, "正在下载体温数据..."));
    Map<String, Object> map = new HashMap<>();
    map.put("monitorType","30");
    map.put("lastSync",DBUser.getInstance().getCurrentUserPref().getLastSyncBmi());

    String url = SpfUser.getBaseUrl() + "monitorData/download";
    BaseResult baseResult = OkNet.post().url(url).upJson(map).build().executeBaseResult();

    if(baseResult.isLogout()){
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    }else if(baseResult.isSuccess()){
      Logger.d(TAG, "<<<success " + url);
      List<BrzDbBmi> bmis = baseResult.convert("monitorDataList",new TypeToken<List<BrzDbBmi>>(){}.getType());
      if(bmis!=null){
        for(BrzDbBmi bmi : bmis){
          bmi.netOperation(getApplicationContext());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSyncBmi(baseResult.getLastSync());
      }
    }else{
      printError(url, baseResult);
    }

    return true;
  }

  private boolean download6mwt(){
    EventBus.getDefault().post(new EventAppSync(false, "正在下载6分钟步行测试数据..."));
    Map<String, Object> map = new HashMap<>();
    map.put("monitorType","20");
    map.put("lastSync",DBUser.getInstance().getCurrentUserPref().getLastSync6mwt());

    String url = SpfUser.getBaseUrl() + "monitorData/download";
    BaseResult baseResult = OkNet.post().url(url).upJson(map).build().executeBaseResult();

    if(baseResult.isLogout()){
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    }else if(baseResult.isSuccess()){
      Logger.d(TAG, "<<<success " + url);
      // lastSync is read from the result before the list is converted, but it is stored only when
      // the list is non-null.
      String lastSync = baseResult.getLastSync();
      List<BrzDb6mwt> db6mwts = baseResult.convert("monitorDataList",new TypeToken<List<BrzDb6mwt>>(){}.getType());
      if(db6mwts!=null){
        for(BrzDb6mwt db6mwt : db6mwts){
          db6mwt.netOperation(getApplicationContext());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSync6mwt(lastSync);
      }
      // SelfTestSyncService starts on any successful response, whether or not a list came back.
      startService(new Intent(getApplicationContext(),SelfTestSyncService.class));
    }else{
      printError(url, baseResult);
    }

    return true;
  }

  /**
   * Public, unlike the other steps, and posts no progress message. Sends an empty JSON object and
   * saves the parsed weather. It then posts EventWeather carrying BrzDbWeather.getCurrWeather()
   * instead of the object just parsed. Returns false only on logout.
   */
  public boolean syncWeather () {
    String url = SpfUser.getBaseUrl() + "weather/get";
    BaseResult baseResult = OkNet.post().url(url).upJson("{}").build().executeBaseResult();
    if (baseResult.isLogout()) { //用户已经被登出了;不要再上传和下载操作了
      EventBus.getDefault().post(new EventUserLogout());
      return false;
    } else if (baseResult.isSuccess()) {
      BrzDbWeather netDbWeather = baseResult.convert(new TypeToken<BrzDbWeather>() {}.getType());
      if (netDbWeather != null) {
        netDbWeather.saveOrUpdate();
        EventBus.getDefault().post(new EventWeather(BrzDbWeather.getCurrWeather()));
      }
    }
    return true;
  }

  /**
   * Each row's validFlag picks its operType: 0 when valid, 2 when not. A row flagged invalid is
   * therefore still saved, with operType 2. Rows are upserted by catId. Any non-success result,
   * logout included, is ignored without a log entry.
   */
  private void downloadcat(Map<String, Object> headT){
    headT.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestCAT());
    BaseResult catRe = OkNet.post().url(SpfUser.getBaseUrl() + "cat/downloadcat").upJson(headT).build().executeBaseResult();
    if (catRe.isSuccess()) {
      List<DBCAT> catList = catRe.convert("catList", new TypeToken<List<DBCAT>>() {}.getType());
      if (catList != null) {
        for (DBCAT dbcat : catList) {
          if(dbcat.getValidFlag()){
            dbcat.setOperType(0);
          } else {
            dbcat.setOperType(2);
          }
          dbcat.saveOrUpdate("catId = ?", "" + dbcat.getCatId());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestCAT(catRe.getLastSync());
      }
    }
  }

  /**
   * Works like downloadcat for COPD rows keyed by copdId, putting the COPD mark in place of the
   * CAT mark in the shared map.
   */
  private void downloadcopd(Map<String, Object> headT){
    headT.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestCOPD());
    BaseResult copdRe = OkNet.post().url(SpfUser.getBaseUrl() + "copd/downloadcopd").upJson(headT).build().executeBaseResult();
    if (copdRe.isSuccess()) {
      List<DBCOPD> copdList = copdRe.convert("copdList", new TypeToken<List<DBCOPD>>() {}.getType());
      if (copdList != null) {
        for (DBCOPD dbcopd : copdList) {
          if(dbcopd.getValidFlag()){
            dbcopd.setOperType(0);
          } else {
            dbcopd.setOperType(2);
          }
          dbcopd.saveOrUpdate("copdId = ?", "" + dbcopd.getCopdId());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestCOPD(copdRe.getLastSync());
      }
    }
  }

  /**
   * The last of the three. Rows are keyed by mmrcId, and the map keeps this mMRC mark afterwards.
   */
  private void downloadmmrc(Map<String, Object> headT){
    headT.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestMMRC());
    BaseResult mmrcRe = OkNet.post().url(SpfUser.getBaseUrl() + "mmrc/downloadmmrc").upJson(headT).build().executeBaseResult();
    if (mmrcRe.isSuccess()) {
      List<DBMRC> mmrcList = mmrcRe.convert("mmrcList", new TypeToken<List<DBMRC>>() {}.getType());
      if (mmrcList != null) {
        for (DBMRC dbmrc : mmrcList) {
          if(dbmrc.getValidFlag()){
            dbmrc.setOperType(0);
          } else {
            dbmrc.setOperType(2);
          }
          dbmrc.saveOrUpdate("mmrcId = ?", "" + dbmrc.getMmrcId());
        }
        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestMMRC(mmrcRe.getLastSync());
      }
    }
  }

}
