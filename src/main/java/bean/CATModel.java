package bean;

import custom.wbr.com.libdb.DBCAT;

import java.util.List;

/**
 * cat/downloadcat 的同步数据: CAT 记录和下次要带上的 lastSync
 */
public class CATModel {
    private Long lastSync;
    private List<DBCAT> catList;

    public Long getLastSync() {
        return lastSync;
    }

    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }

    public List<DBCAT> getCatList() {
        return catList;
    }

    public void setCatList(List<DBCAT> catList) {
        this.catList = catList;
    }
}
