/*
 * Stores a consultation form for the local user: patient details, history fields, symptoms and
 * linked checklists. With no SerializedName annotations, Gson maps these fields by their own
 * names. A lookup needs both conId and formId, while saving and deleting match only localUserId
 * plus conId.
 */
package custom.wbr.com.libdb;

import android.content.Context;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Title: BrzDbConsultForm <br>
 * Description: 问诊单
 */
public class BrzDbConsultForm extends BaseDataSupport {
    public String alleHis;
    public String birthday;
    public String city;
    public long conId;
    public String currentMed;
    public long docId;
    public String expectDoc;
    public String faMedHis;
    public List<DBConsultFormChecklists> formChecklists;
    public long formId;
    public String medHis;
    public String opeHis;
    public String realname;
    public String relation;
    public String sex;
    public String sickMsg;
    public String sickTime;
    public String symps;
    public String telephone;

    public static BrzDbConsultForm loadById(Context appCxt, long conId, long formId) {
        // Returns the last row LitePal finds for this conId and formId pair, or null when none
        // match.
        BrzDbConsultForm db = DataSupport.where("localUserId = ? and localStatus >= 0 and conId = ? and formId = ?", Long.toString(getLocalUserId(appCxt)), String.valueOf(conId), String.valueOf(formId)).findLast(BrzDbConsultForm.class);
        return db;
    }

    @Override
    public String toString() {
        return "BrzDbConsultForm{" +
                "alleHis='" + alleHis + '\'' +
                ", birthday='" + birthday + '\'' +
                ", city='" + city + '\'' +
                ", conId=" + conId +
                ", currentMed='" + currentMed + '\'' +
                ", expectDoc='" + expectDoc + '\'' +
                ", faMedHis='" + faMedHis + '\'' +
                ", formChecklists=" + formChecklists +
                ", formId=" + formId +
                ", docId=" + docId +
                ", medHis='" + medHis + '\'' +
                ", opeHis='" + opeHis + '\'' +
                ", realname='" + realname + '\'' +
                ", relation='" + relation + '\'' +
                ", sex='" + sex + '\'' +
                ", sickMsg='" + sickMsg + '\'' +
                ", sickTime='" + sickTime + '\'' +
                ", symps='" + symps + '\'' +
                ", telephone='" + telephone + '\'' +
                ", localStatus=" + localStatus +
                ", localUserId=" + localUserId +
                ", validFlag=" + validFlag +
                '}';
    }

    /**
     * @return 删除成功
     */
    @Override
    protected boolean delDb(Context appCxt) {
        // Removes every row of the user with this conId, whatever their formId, and returns true
        // regardless of the count.
        DataSupport.deleteAll(BrzDbConsultForm.class, "localUserId = ? and conId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(conId));
        return true;
    }

    @Override
    protected boolean saveDb(Context appCxt) {

        // Keyed on conId only, so saving a form with the same conId but another formId updates the
        // existing row instead of adding one.
        return saveOrUpdate("localUserId = ? and conId = ?", String.valueOf(getLocalUserId(appCxt)), String.valueOf(conId));
    }
}
