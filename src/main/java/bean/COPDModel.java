/*
 * Holds one COPD sync download, the records plus the lastSync value; only the record list has a
 * getter.
 */
package bean;

import custom.wbr.com.libdb.DBCOPD;

import java.util.List;

/**
 * copd/downloadcopd 的同步数据: 慢阻肺评估记录和下次要带上的 lastSync
 */
public class COPDModel {
    private Long lastSync;
    private List<DBCOPD> copdList;

    public List<DBCOPD> getCopdList() {
        return copdList;
    }
}
