/*
 * Pulls one page of server records for checklists, blood oxygen, medicine or consultation
 * messages. Each method builds a JSON body with paging, type and optional time filters, posts it,
 * and returns the parsed list directly rather than through a callback. Each also works out a
 * percentage from the page and totalPage the server returns. The four methods share one shape: on
 * failure progress is 0 and success is false, and result is never null. A caller can keep asking
 * for the next page until progress reaches 100.
 */
package custom.wbr.com.libnewwork;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.DBMedcin;
import custom.wbr.com.libdb.DbChat;

import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;

/**
 * 同步数据的api
 */
public class FixApi {

    /**
     * 修复checklist
     */
    public static FixResult<BrzDbCheckList> fixChecklist(long userId, int page, int size, int type, String startTime, String endTime, String lastSync) {
        // startTime and endTime are sent only as a pair; if either is null, both are left out.
        // lastSync is sent on its own whenever it is not null.
        JsonObject paras = new JsonObject();
        paras.addProperty("userId", userId);
        paras.addProperty("page", page);
        paras.addProperty("size", size);
        paras.addProperty("type", type);
        if (startTime != null && endTime != null) {
            paras.addProperty("startTime", startTime);
            paras.addProperty("endTime", endTime);
        }
        if (lastSync != null) {
            paras.addProperty("lastSync", lastSync);
        }

        BaseResult baseResult = OkNet.post()
                .url(SpfUser.getBaseUrl() + "checklist/findList")
                .upJson(paras.toString())
                .build()
                .executeBaseResult();
        // list stays null unless the request succeeds; the null check below replaces it with an
        // empty list.
        List<BrzDbCheckList> list = null;
        int progress = 100;
        if (baseResult.isSuccess()) {
            list = baseResult.convert("checklistList", new TypeToken<List<BrzDbCheckList>>() {
            }.getType());

            int pageFromRemote = baseResult.getValueFromData("page", 0);
            int totalPage = baseResult.getValueFromData("totalPage", 0);

            // Integer division truncates: page 2 of 5 gives 40 and page 1 of 3 gives 33. A missing
            // or zero totalPage counts as complete (100). A missing page defaults to 0, which
            // gives 0.
            progress = (totalPage != 0) ? pageFromRemote * 100 / totalPage : 100;
        } else {
            // A failed request reports 0 with success false, so the caller can tell it apart from
            // a finished sync, which reports 100.
            progress = 0;
        }

        // The result is always a list: empty when the request failed or the conversion gave null.
        if (list == null) {
            list = new ArrayList<>();
        }

        FixResult<BrzDbCheckList> fixResult = new FixResult<>();
        fixResult.progress = progress;
        fixResult.success = baseResult.isSuccess();
        fixResult.result = list;
        return fixResult;
    }

    /**
     * Same flow as fixChecklist, but it calls "ox/findList" and reads the "oxList" key.
     */
    public static FixResult<BrzDbBloodOxygen> fixOxygen(long userId, int page, int size, int type, String startTime, String endTime, String lastSync) {
        JsonObject paras = new JsonObject();
        paras.addProperty("userId", userId);
        paras.addProperty("page", page);
        paras.addProperty("size", size);
        paras.addProperty("type", type);
        if (startTime != null && endTime != null) {
            paras.addProperty("startTime", startTime);
            paras.addProperty("endTime", endTime);
        }
        if (lastSync != null) {
            paras.addProperty("lastSync", lastSync);
        }

        BaseResult baseResult = OkNet.post()
                .url(SpfUser.getBaseUrl() + "ox/findList")
                .upJson(paras.toString())
                .build()
                .executeBaseResult();
        List<BrzDbBloodOxygen> list = null;
        int progress = 100;
        if (baseResult.isSuccess()) {
            list = baseResult.convert("oxList", new TypeToken<List<BrzDbBloodOxygen>>() {
            }.getType());

            int pageFromRemote = baseResult.getValueFromData("page", 0);
            int totalPage = baseResult.getValueFromData("totalPage", 0);

            progress = (totalPage != 0) ? pageFromRemote * 100 / totalPage : 100;
        } else {
            progress = 0;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        FixResult<BrzDbBloodOxygen> fixResult = new FixResult<>();
        fixResult.progress = progress;
        fixResult.success = baseResult.isSuccess();
        fixResult.result = list;
        return fixResult;
    }

    /**
     * Unlike the other methods, this sends no user or consultation id, only paging, type and time
     * filters. It reads the "medList" key.
     */
    public static FixResult<DBMedcin> fixMedicine(int page, int size, int type, String startTime, String endTime, String lastSync) {
        JsonObject paras = new JsonObject();
        paras.addProperty("page", page);
        paras.addProperty("size", size);
        paras.addProperty("type", type);
        if (startTime != null && endTime != null) {
            paras.addProperty("startTime", startTime);
            paras.addProperty("endTime", endTime);
        }
        if (lastSync != null) {
            paras.addProperty("lastSync", lastSync);
        }

        BaseResult baseResult = OkNet.post()
                .url(SpfUser.getBaseUrl() + "medicine/findList")
                .upJson(paras.toString())
                .build()
                .executeBaseResult();
        List<DBMedcin> list = null;
        int progress = 100;
        if (baseResult.isSuccess()) {
            list = baseResult.convert("medList",
                    new TypeToken<List<DBMedcin>>() {
                    }.getType());
            int pageFromRemote = baseResult.getValueFromData("page", 0);
            int totalPage = baseResult.getValueFromData("totalPage", 0);
            progress = (totalPage != 0) ? pageFromRemote * 100 / totalPage : 100;
        } else {
            progress = 0;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        FixResult<DBMedcin> fixResult = new FixResult<>();
        fixResult.progress = progress;
        fixResult.success = baseResult.isSuccess();
        fixResult.result = list;
        return fixResult;
    }

    /**
     * Filters by consultation id instead of user id and posts to the doctor base URL, not
     * getBaseUrl. It reads the "consultMsgList" key.
     */
    public static FixResult<DbChat> fixConsult(long conId, int page, int size, int type, String startTime, String endTime, String lastSync) {
        JsonObject paras = new JsonObject();
        paras.addProperty("conId", conId);
        paras.addProperty("page", page);
        paras.addProperty("size", size);
        paras.addProperty("type", type);
        if (startTime != null && endTime != null) {
            paras.addProperty("startTime", startTime);
            paras.addProperty("endTime", endTime);
        }
        if (lastSync != null) {
            paras.addProperty("lastSync", lastSync);
        }

        BaseResult baseResult = OkNet.post()
                .url(SpfUser.getDoctorUrl() + "consultmsg/findList")
                .upJson(paras.toString())
                .build()
                .executeBaseResult();
        List<DbChat> list = null;
        int progress = 100;
        if (baseResult.isSuccess()) {
            list = baseResult.convert("consultMsgList",
                    new TypeToken<List<DbChat>>() {
                    }.getType());
            int pageFromRemote = baseResult.getValueFromData("page", 0);
            int totalPage = baseResult.getValueFromData("totalPage", 0);
            progress = (totalPage != 0) ? pageFromRemote * 100 / totalPage : 100;
        } else {
            progress = 0;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        FixResult<DbChat> fixResult = new FixResult<>();
        fixResult.progress = progress;
        fixResult.success = baseResult.isSuccess();
        fixResult.result = list;
        return fixResult;
    }

    /**
     * success mirrors the request outcome. progress is the percentage computed in each method.
     * result is a non-null list when returned by these methods.
     */
    public static class FixResult<T> {
        public boolean success;
        public int progress;
        public List<T> result;
    }
}
