package bean;

/**
 * 服务器返回的 {code, msg, timestamp, data}, 与 custom.wbr.com.libnewwork.BaseData 相同, 都继承自它
 */
public class selfTestBaseData<T> extends custom.wbr.com.libnewwork.BaseData<T> {
}
