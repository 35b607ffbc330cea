/*
 * Collects the parts of an online doctor consultation request through setters: order type, doctor
 * id, a form, the user's check lists and one goods item. toJsonObject then builds them into one
 * Gson JsonObject, with each part nested under a fixed key. An unset form or goods item gives an
 * empty object rather than a missing key. The check lists are serialized only inside the form
 * object, so they are sent only when a ConsultForm has been set. The Context is passed down so
 * each check list can load its image records.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import wbr.com.libbase.utils.Logger;

/**
 * 跳转到在线医生需要传的参数包装类
 */

public class ConsultParams {



    /**
     * Sent as order.orderType; stays 0 unless setOderType is called.
     */
    private int oderType;
    /**
     * Sent as consultRecord.docId; stays 0 unless setDocId is called.
     */
    private long docId;
    private ConsultForm mConsultForm;
    /**
     * Read only inside getConsultForm; when it is null, formChecklists is an empty array.
     */
    private List<BrzDbCheckList> mBrzDbCheckLists;
    private UserGoods mUserGoods;



    public void setBrzDbCheckLists(List<BrzDbCheckList> brzDbCheckLists) {
        mBrzDbCheckLists = brzDbCheckLists;
    }

    public void setConsultForm(ConsultForm consultForm) {
        mConsultForm = consultForm;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }
    public void setOderType(int oderType) {
        this.oderType = oderType;
    }

    /**
     * Its fields are copied one by one into consultForm. A null field becomes JSON null through
     * Gson's addProperty, so the key is still present.
     */
    public static class ConsultForm {

        public String city;//城市
        public String realname;//姓名
        public String relation; //与病人关系
        public String sex;
        public String birthday;
        public String sickTime; //病程
        public String symps; //症状
        public String opeHis;//手术史
        public String faMedHis; //家族疾病史
        public String alleHis; //过敏史
        public String telephone; //联系电话
        public String expectDoc; //期望医生
        public String medHis; //既往病史
        public String sickMsg; //病情描述
        public String currentMed;//当前用药
    }



    /**
     * Copied into userGoods; goodsPrice is sent as a JSON number, not a string.
     */
    public static class UserGoods {
        public long goodsId; // 商品ID
        public String goodsName; // 商品名称
        public int goodsType; // 商品类型
        public double goodsPrice; // 商品原价
        public int buyNum; // 购买数量
    }

    public ConsultParams() {
    }

    /**
     * The four child builders do not depend on each other, so their order only changes the key
     * order in the output.
     */
    public JsonObject toJsonObject(Context context) {

        JsonObject main = new JsonObject();

        main.add("order", getOderType());
        main.add("userGoods", getUserGoods());
        main.add("consultRecord", getConsultRecord());
        main.add("consultForm", getConsultForm(context));
        Logger.e("logger",main.toString());
        return main;
    }

    private JsonElement getConsultForm(Context context) {

        final JsonObject main = new JsonObject();

        // Returns before formChecklists is built, so check lists set without a form are left out
        // of the output.
        if (mConsultForm == null) return main;

        main.addProperty("alleHis", mConsultForm.alleHis); //过敏史
        main.addProperty("birthday", mConsultForm.birthday); //出生年月
        main.addProperty("currentMed", mConsultForm.currentMed); //当前用药情况
        main.addProperty("expectDoc", mConsultForm.expectDoc); //期望医生
        main.addProperty("faMedHis", mConsultForm.faMedHis); //家族疾病史
        main.addProperty("medHis", mConsultForm.medHis); //疾病史
        main.addProperty("opeHis", mConsultForm.opeHis); //手术史
        main.addProperty("realname", mConsultForm.realname); //就诊人姓名
        main.addProperty("relation", mConsultForm.relation); //与就诊人的关系
        main.addProperty("sex", mConsultForm.sex); //性别
        main.addProperty("sickMsg", mConsultForm.sickMsg); //病情描述
        main.addProperty("sickTime", mConsultForm.sickTime); //生病时长
        main.addProperty("symps", mConsultForm.symps); //症状
        main.addProperty("telephone", mConsultForm.telephone); //联系电话
        main.addProperty("city", mConsultForm.city); //所在城市

        JsonArray checkLists = new JsonArray();

        // Example: two check lists with three images each give a formChecklists array of two
        // objects, each holding an imgRelates array of three objects.
        if (mBrzDbCheckLists != null) {
            for (BrzDbCheckList brzDbCheckList : mBrzDbCheckLists) {
                JsonObject json = new JsonObject();

                json.addProperty("checkDate", brzDbCheckList.checkDate); //检查日期
                json.addProperty("checkType", brzDbCheckList.checkType); //检查种类
                json.addProperty("remark", brzDbCheckList.remark);//备注
                json.addProperty("typeParent", brzDbCheckList.typeParent);

                JsonArray imgRelates = new JsonArray();

                for (BrzDbImgRelates brzDbImgRelates : brzDbCheckList.loadDbImgRelates(context)) {
                    JsonObject obj = new JsonObject();
                    // Every image gets the same fixed imgSource and imgType; only imgStr, imgUrl
                    // and imgNo come from the stored record.
                    obj.addProperty("imgSource", "2005");//图片来源
                    obj.addProperty("imgType", "咨询");//图片类型
                    obj.addProperty("imgStr", brzDbImgRelates.imgStr);//图片str
                    obj.addProperty("imgUrl", brzDbImgRelates.imgUrl);//图片路径
                    obj.addProperty("imgNo", brzDbImgRelates.imgNo);//图片序号
                    imgRelates.add(obj);
                }

                json.add("imgRelates", imgRelates);

                Logger.e("mBrzDbCheckLists add " + json.toString());

                checkLists.add(json);
                
            }

        } else {
            // A null list still yields an empty formChecklists array below.
            Logger.e("mBrzDbCheckLists=null");
        }

        main.add("formChecklists", checkLists);

        return main;
    }

    private JsonElement getConsultRecord() {
        final JsonObject main = new JsonObject();
        main.addProperty("docId", docId);
        return main;
    }

    private JsonElement getOderType() {
        final JsonObject main = new JsonObject();
        main.addProperty("orderType", oderType);
        return main;
    }



    private JsonElement getUserGoods() {
        final JsonObject main = new JsonObject();
        if (mUserGoods == null) {
            // Unset goods produce {} under userGoods.
            return main;
        }
        main.addProperty("buyNum", mUserGoods.buyNum); //购买数量
        main.addProperty("goodsId", mUserGoods.goodsId); //商品ID
        main.addProperty("goodsName", mUserGoods.goodsName); //商品名称
        main.addProperty("goodsPrice", mUserGoods.goodsPrice); //商品原价
        main.addProperty("goodsType", mUserGoods.goodsType); //商品类型
        return main;
    }

    public void setUserGoods(UserGoods userGoods) {
        this.mUserGoods = userGoods;
    }
}
