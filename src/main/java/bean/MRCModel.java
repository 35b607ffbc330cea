/*
 * Pairs a list of DBMRC records with a boxed lastSync value that may be null, both exposed as
 * plain get/set properties.
 */
package bean;

import custom.wbr.com.libdb.DBMRC;

import java.util.List;

public class MRCModel {
    private Long lastSync;
    private List<DBMRC> mmrcList;

    public Long getLastSync() {
        return lastSync;
    }

    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }

    public List<DBMRC> getMmrcList() {
        return mmrcList;
    }

    public void setMmrcList(List<DBMRC> mmrcList) {
        this.mmrcList = mmrcList;
    }
}
