package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按医生分好组的肺功能告警规则: 一个医生和他设的规则
 */
public class ResponseWarnDoctorFEV1Def extends WarnDoctorRules {
    private List<ResponseWarnDoctorFEV1.DataBean.WarningRulesBean> lst_doctorWarnRule;

    public void setDoctor(ResponseDoctorWarnBlood.DataBean.WarningRulesBean.DoctorBean doctor) {
        this.doctor = doctor;
    }

    public List<ResponseWarnDoctorFEV1.DataBean.WarningRulesBean> getLst_doctorWarnRule() {
        return lst_doctorWarnRule;
    }

    /**
     * 同时填好 warnDoctorRules, 医生规则弹窗的 adapter 读的是它
     */
    public void setLst_doctorWarnRule(List<ResponseWarnDoctorFEV1.DataBean.WarningRulesBean> lst_doctorWarnRule) {
        this.lst_doctorWarnRule = lst_doctorWarnRule;
        warnDoctorRules = new ArrayList<>();
        for (ResponseWarnDoctorFEV1.DataBean.WarningRulesBean rule : lst_doctorWarnRule) {
            warnDoctorRules.add(rule.toWarningRules());
        }
    }
}
