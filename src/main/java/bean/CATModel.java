/*
 * Holds one CAT sync download, the records plus the lastSync value; only the record list has a
 * getter.
 */
package bean;

import custom.wbr.com.libdb.DBCAT;

import java.util.List;

/**
 * cat/downloadcat 的同步数据: CAT 记录和下次要带上的 lastSync
 */
public class CATModel {
    private Long lastSync;
    private List<DBCAT> catList;

    public List<DBCAT> getCatList() {
        return catList;
    }
}
