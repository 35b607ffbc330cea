/*
 * Pairs a list of BrzDbMedicinePlan records with a boxed lastSync value that may be null. Both are
 * plain get/set properties that store and return references with no copying or checks.
 */
package bean;

import custom.wbr.com.libdb.BrzDbMedicinePlan;

import java.util.List;

public class MedcinPlanModel {

    private Long lastSync;
    private List<BrzDbMedicinePlan> planList;

    public Long getLastSync() {
        return lastSync;
    }

    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }

    public List<BrzDbMedicinePlan> getPlanList() {
        return planList;
    }

    public void setPlanList(List<BrzDbMedicinePlan> planList) {
        this.planList = planList;
    }
}
