/*
 * Shows an app update prompt and downloads the new APK in the background. showAlert builds a
 * dialog whose buttons and cancelability depend on the update level, and it can remember per
 * version that the user declined. Confirming, or calling download directly, runs DownloadAPK,
 * which streams the URL stored in SpfUser into the app's external Downloads folder while a
 * horizontal ProgressDialog shows progress. Two seconds after the task ends, the dialog is
 * dismissed and, when the file was written, an EventApkDownload with its path is posted on
 * EventBus.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventApkDownload;

import custom.wbr.com.libcommonview.dialog.BaseDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ScreenUtils;

public class UpDownload {

    private final Activity context;
    /**
     * Built on the first showAlert call and reused after that, so later calls show the first
     * dialog with its original text, level settings and ProgressDialog, whatever arguments they
     * pass.
     */
    private Dialog mDialog;
    /**
     * Optional callback, which may be null: it gets true when a prompt is skipped because its
     * version was ignored, and false when the user presses cancel or cancels the dialog.
     */
    private final Consumer<Boolean> cancel;

    public UpDownload(Activity context) {
        this(context, null);
    }

    public UpDownload(Activity context, Consumer<Boolean> cancel) {
        this.context = context;
        this.cancel = cancel;
    }

    /**
     * Starts downloading at once with no prompt, using the stored URL and a new ProgressDialog on
     * the held Activity.
     */
    public void download() {
        String mAppUrl = SpfUser.getInstance().getApkUpdateUrl();
        DownloadAPK download = new DownloadAPK(new ProgressDialog(context));
        download.execute(mAppUrl);
    }

    public void showAlert(int level, String version, Context context, String message, final ProgressDialog progressDialog, boolean showIgnore) {
        // The ignore flag is read only when showIgnore is false; passing true always shows the
        // prompt and never records an ignore.
        if (!showIgnore
                && isCurrentVersionIgnore(version)) {
            if (cancel != null) {
                cancel.accept(true);
            }
            return;
        }

        if (mDialog == null) {
            String tempStr = "为了您更好的使用体验，请更新至最新版APP使用";
            // Release notes appear only up to level 3. For example, level 2 with message "a\nb"
            // puts the notes on their own line after the label, while a one-line message follows
            // the label directly; every other case keeps the generic text.
            if (level <= 3 && !TextUtils.isEmpty(message)) {
                if (message.contains("\n"))
                    tempStr = String.format("发现新版本%s，是否更新？\n更新信息：\n%s", version, message);
                else
                    tempStr = String.format("发现新版本%s，是否更新？\n更新信息：%s", version, message);
            }
            // Up to level 3 the dialog can be cancelled with back or an outside touch. At level 4
            // the cancel button stays but the dialog cannot be cancelled that way. From level 5
            // on, cancel is hidden and the title line is shown, so only confirm remains.
            mDialog = new BaseDialog.Builder(context).setCancelable(level <= 3)
                    .setWidth((int) (ScreenUtils.getAppScreenWidth(context) * 0.88))
                    .setVisibility(R.id.dialog_line_title, level >= 5 ? View.VISIBLE : View.GONE)
                    .setVisibility(R.id.dialog_cancel, level >= 5 ? View.GONE : View.VISIBLE)
                    .setText(R.id.dialog_message, tempStr)
                    .setContentView(R.layout.dialog_custom_update)
                    .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> {
                        // Cancel marks this version as ignored only in the mode that reads the
                        // flag.
                        if (!showIgnore) {
                            ignoreCurrentVersion(version);
                        }
                        dialog.dismiss();
                        if (cancel != null) {
                            cancel.accept(false);
                        }
                    })
                    .setOnCancelListener(dialog -> {
                        if (cancel != null) {
                            cancel.accept(false);
                        }
                    })
                    .setOnClickListener(R.id.dialog_confirm, (dialog, v) -> {
                        dialog.dismiss();
                        // The URL is read at click time, not when the dialog is built.
                        String mAppUrl = SpfUser.getInstance().getApkUpdateUrl();
                        UpDownload.DownloadAPK download = new UpDownload.DownloadAPK(progressDialog);
                        download.execute(mAppUrl);
                    }).create();
        }

        // The dialog is still built for a finishing Activity, but it is not shown there.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void ignoreCurrentVersion(String version) {
        // Flags are stored per version: version "3.2.0" gives the key "update_dialog_3.2.0", so a
        // newer version prompts again.
        SpfUser.getInstance().getSp().edit().putBoolean("update_dialog_" + version, true).apply();
    }

    private boolean isCurrentVersionIgnore(String version) {
        return SpfUser.getInstance().getSp().getBoolean("update_dialog_" + version, false);
    }

    /**
     * AsyncTask allows execute only once, so each download needs a new instance. The file field
     * holds the saved APK and is null after a failure.
     */
    public class DownloadAPK extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;
        File file;

        public DownloadAPK(ProgressDialog pd) {
            progressDialog = pd;
        }

        @Override
        protected String doInBackground(String... params) {
            long min = 0;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                URL url_down = new URL(params[0]);
                HttpURLConnection urlcon = (HttpURLConnection) url_down.openConnection();
                urlcon.setRequestMethod("GET");
                urlcon.setConnectTimeout(5000);
                int len = urlcon.getContentLength();
                bis = new BufferedInputStream(urlcon.getInputStream());

                // This local file is only the target folder; the field this.file set below is what
                // onPostExecute reads.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update");
                file.mkdirs();
                String saveName = new File(file, "wbreathe_android.apk").getAbsolutePath();

                this.file = new File(saveName);
                if (!this.file.exists()) {
                    if (!this.file.getParentFile().exists()) {
                        this.file.getParentFile().mkdirs();
                    }
                    this.file.createNewFile();
                }

                // Opening without append overwrites any earlier download at the same path.
                fos = new FileOutputStream(this.file);
                byte[] buf = new byte[1024];
                int read = bis.read(buf);
                while (read != -1) {
                    min = min + read;
                    // Progress counts all bytes so far: a 2048-byte body gives 50 after the first
                    // 1024-byte chunk and 100 after the second.
                    long percent = 100 * min / len;
                    publishProgress((int) percent);
                    fos.write(buf, 0, read);
                    fos.flush();

                    read = bis.read(buf);
                }
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // The local folder variable is out of scope here, so this clears the field, and
                // onPostExecute then posts no event.
                file = null;
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != bis) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The result is always null; success is shown only through the file field.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Setup errors are only logged, so the download still runs if the dialog cannot be
            // shown.
            try {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // The progress dialog stays for 2000 ms before it is dismissed and the event is
            // posted.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (file != null) {
                        EventBus.getDefault().post(new EventApkDownload(true, file.getAbsolutePath()));
                    }
                }
            }, 2000);
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }
    }
}
