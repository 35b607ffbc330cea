package bean;

/**
 * 按医生分好组的肺功能告警规则: 一个医生和他设的规则, 与血氧的 ResponseDoctorWarnBloodDef.DataBean.WarningRulesBean 相同
 */
public class ResponseWarnDoctorFEV1Def extends ResponseDoctorWarnBloodDef.DataBean.WarningRulesBean {
}
