/*
 * LitePal entity for one medicine entry, looked up by medId, with public fields and a few
 * accessors. getMedName and getMedType replace a null or empty value with a fixed placeholder.
 * hasValidBind checks the plan and urgent-medicine tables to see whether this medicine is still in
 * use.
 */
package custom.wbr.com.libdb;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.TimeUtils;

public class DBMedcin extends DataSupport implements Serializable {

	public long medId;
	public String medName;
	public String medSimp;
	public String medEng;
	public String medUnit;
	public String medType;
	public String medSpec;
	public String detailUrl;
	public String eveDos;
	public int serNum;
    public int sugCount;
    public boolean collection;
	public boolean validFlag;

	public String remark;
	public String createTime;
	public String updateTime;

    public static DBMedcin getMedicineById(long medId) {
        // medId is turned into a string for the query. findFirst returns null when no row matches,
        // and the first row when several do.
        return DataSupport.where("medId = ?", medId + "").findFirst(DBMedcin.class);
    }

	public String getMedName() {
		if (TextUtils.isEmpty(medName)) {
			// Writes the placeholder into the field without saving it, so this getter never
			// returns null.
			medName = "";
		}
		return medName;
	}

	public String getMedType() {
		if (TextUtils.isEmpty(medType)) {
			// Same pattern as getMedName, with "-" as the placeholder.
			medType = "-";
		}
		return medType;
	}

	public long getMedId() {
		return medId;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getEveDos() {
		return eveDos;
	}

	public int getSugCount() {
		return sugCount;
	}

	public void setCollection(boolean collection) {
		this.collection = collection;
	}

	public void setValidFlag(boolean validFlag) {
		this.validFlag = validFlag;
	}

    /** 是否已经绑定使用过*/
    public boolean hasValidBind(Context context) {
        // Uses the value TimeUtils.stampDayMin derives from the current time, so the plan check
        // depends on the device clock.
        boolean isHasValidPlan = BrzDbMedicinePlan.isExistValidEndDay(context, medId,
                TimeUtils.stampDayMin(System.currentTimeMillis()));
        // Counts an urgent entry only when it belongs to the user from
        // BrzDbUrgentMed.getLocalUserId and its localStatus is 0 or higher.
        boolean isHasValidUrgent = DataSupport.isExist(BrzDbUrgentMed.class,
                "localUserId = ? and medId = ? and localStatus >= 0", String.valueOf(BrzDbUrgentMed.getLocalUserId(context)), String.valueOf(medId));
        // Both queries run on every call, because both are evaluated before the OR.
        return isHasValidPlan || isHasValidUrgent;
    }
}
