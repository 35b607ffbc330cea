/*
 * Holds consultation form data: selected check records, six integer states, the doctor id and fee,
 * and free-text history fields. getBundle writes these into a Bundle under keys equal to the field
 * names, and fromBundle reads the same keys back, so the two must be changed together. conStatus
 * and the four doctor display fields are neither written nor read, so they do not travel through a
 * Bundle.
 */
package custom.wbr.com.libconsult.bean;

import android.os.Bundle;

import custom.wbr.com.libdb.BrzDbCheckList;

import java.util.ArrayList;

public class ConsultMsg {
    public ArrayList<BrzDbCheckList>         lst_bingli          = new ArrayList<>();
    public int                               state_one, state_two, state_three, state_four, state_five, state_six;
    public long                              consult_docId;
    public double                            consult_money;
    public String                            allergicHistory, familyHistory, surgicalHistory, medicalHistory, pharmacy, stateOfIllness, symptomInfo, appeal;
    public int                               conStatus;
    public String                            docRealName;  // 医生真实姓名
    public String                            docProTitle;  // 医生的职称 主任医生、副主任医生
    public String                            docImgUrl;    // 医生头像URL地址
    public String                            docImgStr;    // 医生头像图片名

    /**
     * A null bundle leaves every field as it is; returning this allows new
     * ConsultMsg().fromBundle(b) in one expression.
     */
    public ConsultMsg fromBundle(Bundle b) {
        if (b == null) return this;
        // Unlike the other fields, this one has no fallback: a bundle without the key sets the
        // list to null.
        lst_bingli = (ArrayList<BrzDbCheckList>) b.getSerializable("lst_bingli");
        // Each read passes the current value as the default, so a missing key keeps what the
        // object already holds, for example 0 on a new object.
        state_one = b.getInt("state_one", state_one);
        state_two = b.getInt("state_two", state_two);
        state_three = b.getInt("state_three", state_three);
        state_four = b.getInt("state_four", state_four);
        state_five = b.getInt("state_five", state_five);
        state_six = b.getInt("state_six", state_six);
        consult_docId = b.getLong("consult_docId", consult_docId);
        consult_money = b.getDouble("consult_money", consult_money);
        allergicHistory = b.getString("allergicHistory", allergicHistory);
        familyHistory = b.getString("familyHistory", familyHistory);
        surgicalHistory = b.getString("surgicalHistory", surgicalHistory);
        medicalHistory = b.getString("medicalHistory", medicalHistory);
        pharmacy = b.getString("pharmacy", pharmacy);
        stateOfIllness = b.getString("stateOfIllness", stateOfIllness);
        symptomInfo = b.getString("symptomInfo", symptomInfo);
        appeal = b.getString("appeal", appeal);
        return this;
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        // The ArrayList is stored as a Serializable, so BrzDbCheckList items must be serializable
        // for the bundle to be saved or passed on.
        bundle.putSerializable("lst_bingli", lst_bingli);
        bundle.putInt("state_one", state_one);
        bundle.putInt("state_two", state_two);
        bundle.putInt("state_three", state_three);
        bundle.putInt("state_four", state_four);
        bundle.putInt("state_five", state_five);
        bundle.putInt("state_six", state_six);
        bundle.putLong("consult_docId", consult_docId);
        bundle.putDouble("consult_money", consult_money);
        bundle.putString("allergicHistory", allergicHistory);
        bundle.putString("familyHistory", familyHistory);
        bundle.putString("surgicalHistory", surgicalHistory);
        bundle.putString("medicalHistory", medicalHistory);
        bundle.putString("pharmacy", pharmacy);
        bundle.putString("stateOfIllness", stateOfIllness);
        bundle.putString("symptomInfo", symptomInfo);
        bundle.putString("appeal", appeal);
        return bundle;
    }
}
