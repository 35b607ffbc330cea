package custom.wbr.com.libnewwork;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 服务器接口定义
 */
public interface IHttpRequest {
    /**
     * 文件上传
     */
    @POST("file/uploadfiles")
    Call<UploadFileResult> uploadFiles(@Body RequestBody requestBody);

    /**
     * 图片上传
     */
    @POST("file/uploadimgs")
    Call<UploadImageResult> uploadImgs(@Body RequestBody requestBody);

    /**
     * 文件下载
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFileUrl(@Url String fileUrl);

}
