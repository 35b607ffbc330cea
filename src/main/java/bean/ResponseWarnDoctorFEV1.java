package bean;

/**
 * warningrule/select (type 20, 肺功能) 的结果, 与血氧的 ResponseDoctorWarnBlood 相同, 字段和内部类都继承自它
 */
public class ResponseWarnDoctorFEV1 extends ResponseDoctorWarnBlood {
}
