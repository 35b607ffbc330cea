/*
 * Downloads a voice message file and stores it in the audio folder on external storage. The
 * download URL is the doctor base URL plus the message's file path. It is requested asynchronously
 * through Retrofit. On a successful response, the body is handed to a disk-IO task that streams it
 * to the file and reports start, progress, finish or error to the listener. After writing, it
 * marks the message as downloaded and posts it on the default EventBus.
 */
package custom.wbr.com.libconsult.voice;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import custom.wbr.com.libconsult.bean.Msg;
import custom.wbr.com.libnewwork.HttpUtils;
import custom.wbr.com.libnewwork.IHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;

/**
 * 文件下载
 **/

public class DownFileManager {

    /**
     * Entry point; returns at once, and the file is written later on the disk-IO executor, not on
     * the calling thread.
     */
    public void downApkFile(final Context context, final Msg msg, final String filePath, final DownloadFileListener DownloadFileListener) {
        Gson gson = new Gson();

        Retrofit retrofit = HttpUtils.getRetrofit(context);

        IHttpRequest req = retrofit.create(IHttpRequest.class);

        // The full URL is the doctor base URL concatenated directly with filePath, so filePath
        // must carry any separator between them.
        Call<ResponseBody> call = req.downloadFileUrl(SpfUser.getDoctorUrl() + filePath);
        Log.e("downloadFile", SpfUser.getDoctorUrl() + filePath);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-successful HTTP responses fall through here without calling the listener or
                // writing a file.
                if (response.isSuccessful()) {
                    ArchTaskExecutor.getInstance().executeOnDiskIO(new FileDownloadRun(msg, filePath, response, DownloadFileListener));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Network failures are only printed; the listener is not told.
                t.printStackTrace();
            }
        });
    }

    /**
     * 下载文件的线程操作
     */
    public class FileDownloadRun implements Runnable {
        /**
         * Holds the live response so the body can be streamed off the callback thread.
         */
        Response<ResponseBody> mResponseBody;
        DownloadFileListener mDownloadFileListener;
        private String filePath;
        private Msg msg;

        public FileDownloadRun(Msg msg, String filePath, Response<ResponseBody> mResponseBody, DownloadFileListener mDownloadFileListener) {
            this.mResponseBody = mResponseBody;
            this.mDownloadFileListener = mDownloadFileListener;
            this.filePath = filePath;
            this.msg = msg;
        }

        @Override
        public void run() {

            // The boolean result of the write is discarded; outcomes reach callers only through
            // the listener and the EventBus post.
            writeResponseBodyToDisk(msg, filePath, mResponseBody.body(), mDownloadFileListener);

        }

    }

    /**
     * Streams the body in 4 KB chunks to the target file. It returns true after a full copy, or
     * false if any IO step, including closing the streams, throws.
     */
    private boolean writeResponseBodyToDisk(Msg msg, String filePath, ResponseBody body, DownloadFileListener downloadFileListener) {
        try {
            if (downloadFileListener != null) {
                downloadFileListener.onStart();
            }
            // The file name is the part after the last '/', e.g. "voice/abc.aac" gives "abc.aac".
            // A path with no '/' gives index -1 + 1 = 0, so the whole string is used.
            File externalFilesDir = new File(Environment.getExternalStorageDirectory().getPath() + "/brz002/audio/" + filePath.substring(filePath.lastIndexOf("/") + 1));
            // Any earlier copy is removed so the new download replaces it.
            if (externalFilesDir.exists()) {
                externalFilesDir.delete();
            }
            Log.e("downloadfile", Environment.getExternalStorageDirectory().getPath() + "/brz002/audio/" + filePath.substring(filePath.lastIndexOf("/")));
            InputStream inputStream = null;

            OutputStream outputStream = null;

            try {

                byte[] fileReader = new byte[4096];

                // Total length reported by the response, used as the denominator for progress.
                final long fileSize = body.contentLength();

                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();

                outputStream = new FileOutputStream(externalFilesDir);

                while (true) {

                    int read = inputStream.read(fileReader);

                    if (read == -1) {

                        break;

                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    if (downloadFileListener != null) {
                        // Percent done, computed in long before the cast; e.g. a 8192-byte body
                        // reports 50 after the first 4096-byte chunk and 100 after the second.
                        downloadFileListener.onProgress((int) ((fileSizeDownloaded * 100) / fileSize));
                    }

                }

                if (downloadFileListener != null) {
                    downloadFileListener.onFinish(externalFilesDir.getPath());
                }

                outputStream.flush();

                // Sets the download flag to 1 before posting, so EventBus subscribers receive the
                // message already marked as downloaded.
                msg.setDownloadFlag(1);

                EventBus.getDefault().post(msg);

                return true;

            } catch (IOException e) {

                if (downloadFileListener != null) {
                    downloadFileListener.onError(e.getMessage() + "");
                }

                return false;

            } finally {

                // Closing runs whether the copy succeeded or failed; an IOException from close is
                // caught by the outer handler, which returns false.
                if (inputStream != null) {

                    inputStream.close();

                }

                if (outputStream != null) {

                    outputStream.close();

                }

            }
        } catch (IOException e) {

            return false;

        }

    }

}
