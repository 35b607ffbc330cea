package custom.wbr.com.libnewwork;

import java.util.Map;

/**
 * 文件上传结果, data 为 {"0": 文件名, "1": 文件地址...}
 */
public class UploadFileResult extends BaseData<Map<String, String>> {
}
