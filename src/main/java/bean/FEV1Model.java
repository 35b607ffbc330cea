/*
 * Pairs a list of BrzDbFev1 records with a lastSync value, both exposed as plain get/set
 * properties. lastSync is a boxed Long, so it can be null.
 */
package bean;

import custom.wbr.com.libdb.BrzDbFev1;

import java.util.List;

public class FEV1Model {
    private Long lastSync;
    private List<BrzDbFev1> fev1List;

    public List<BrzDbFev1> getFev1List() {
        return fev1List;
    }

    public void setFev1List(List<BrzDbFev1> fev1List) {
        this.fev1List = fev1List;
    }

    public Long getLastSync() {
        return lastSync;
    }

    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }
}
