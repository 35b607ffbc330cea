package custom.wbr.com.libconsult.voice;

/*
* 会话里点击语音播放得到服务器文件路径回调
* */

public interface DownloadFileListener
{
    //开始
    void onStart();

    //加载中
    void onProgress(int progress);

    //下载完成
    void onFinish(String filePath);

    //下载失败
    void onError(String errorMsg);
}
