/*
 * Pairs a list of BrzDbSymptom records with a lastSync marker kept as a String. Neither field has
 * a default value, so both getters return null until their setters run.
 */
package bean;

import custom.wbr.com.libdb.BrzDbSymptom;

import java.util.List;

public class SymptomModel {
    private List<BrzDbSymptom> sympList;
    private String lastSync;

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public List<BrzDbSymptom> getSympList() {
        return sympList;
    }

    public void setSympList(List<BrzDbSymptom> sympList) {
        this.sympList = sympList;
    }
}
