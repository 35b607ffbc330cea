/*
 * LitePal entity for one symptom. Gson maps the JSON keys setValue and setName onto symptomId and
 * symptomName. Checkable support lets a list UI tick symptoms in memory. The static helpers read
 * the table: getAllSymptom sets the list order, and getIdByName and getNameById convert between
 * name and id, with fallbacks when nothing matches.
 */
package custom.wbr.com.libdb;

import android.widget.Checkable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 症状
 */

public class DBSymptom extends DataSupport implements Checkable {

    /**
     * Private, so instances come only from LitePal queries or Gson, which both build objects
     * reflectively.
     */
    private DBSymptom() {
    }

    /** 获取所有症状 */
    public static List<DBSymptom> getAllSymptom() {
        // The row with symptomId "099" is placed first, and all other rows follow in query order.
        // If that row is missing, the list holds only the others.
        DBSymptom otherSymptom =   DataSupport.where("symptomId = ?", "099").findLast(DBSymptom.class);
        List<DBSymptom> arraySymptom = DataSupport.where("symptomId != ?", "099").find(DBSymptom.class);

        List<DBSymptom> symptom = new ArrayList<>();
        if(otherSymptom != null){
            symptom.add(otherSymptom);
        }
        symptom.addAll(arraySymptom);

        return symptom;
    }

    public static String getIdByName(String symptomName) {
        DBSymptom symptom = DataSupport.where("symptomName = ?", symptomName).findLast(DBSymptom.class);
        // Returns "0" when no row matches, the same as the column default for symptomId.
        return symptom == null ? "0" : symptom.symptomId;
    }

    public static String getNameById(String symptomId) {
        DBSymptom symptom = DataSupport.where("symptomId = ?", symptomId).findLast(DBSymptom.class);
        // Returns an empty string when the id is unknown.
        return symptom == null ? "" : symptom.symptomName;
    }

    @SerializedName("setValue")
    @Column(unique = true, defaultValue = "0")
    public String symptomId;
    @SerializedName("setName")
    public String symptomName;

    /**
     * Selection state that the Checkable methods read and flip; it starts false.
     */
    private boolean isCheck = false;
    public boolean isChecked() {
        return isCheck;
    }

    public void setChecked(boolean checked) {
        isCheck = checked;
    }

    public void saveOrUpdate(){
        // Keys the update on the unique symptomId, so it replaces the row for that id or inserts
        // one.
        saveOrUpdate("symptomId = ?",symptomId);
    }

    public void toggle() {
        setChecked(!isCheck);
    }
}
