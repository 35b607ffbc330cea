/*
 * Records fatal crashes to text files and then ends the process. The class is a singleton: init
 * stores the Application and installs the instance as the default handler for uncaught exceptions.
 * On a crash it gathers the stack traces of the exception and each of its causes, and writes them
 * to a timestamped file under logPath. It then shows a toast from a helper thread, waits two
 * seconds and kills the process. setLogDir only takes effect if it is called before a crash
 * happens.
 */
package com.dranotra.dell.brz002;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final static UnCaughtExceptionHandler instance =
            new UnCaughtExceptionHandler();

    public static UnCaughtExceptionHandler getInstance() {
        return instance;
    }

    private Application application;

    /**
     * The default location is a wbreathe/crashLog folder inside the public Downloads directory.
     */
    private String logPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/wbreathe/crashLog/";

    private UnCaughtExceptionHandler() {
    }

    /**
     * Returns this so that it can be chained with init on the object that getInstance returns.
     */
    public UnCaughtExceptionHandler setLogDir(File logDir) {
        this.logPath = logDir.getAbsolutePath();
        return this;
    }

    /**
     * Crashes are only caught after this call, and the stored application is the context the crash
     * toast uses.
     */
    public void init(Application application) {
        this.application = application;
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //获取全部错误
        String sErr = collectCrashInfo(e);
        //保存错误到文件
        saveInfoToFile(sErr);
        //提示用户
        new Thread() {

            @Override
            public void run() {
                // Toast needs a Looper on its thread, and the crashed thread cannot be relied on
                // to run one, so this fresh thread prepares its own. loop() then keeps that thread
                // alive long enough for the toast to show.
                Looper.prepare();
                Toast.makeText(application, "程序开小差了，将会在2秒后退出", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }

        }.start();
        //退出App
        SystemClock.sleep(2000);
        try {
            //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
            android.os.Process.killProcess(android.os.Process.myPid());
            //killProcess(myPid())方法代表结束这个进程，myPid()是获取这个进程的id，一般是和这个方法配套使用的
            System.exit(0);
            //System.exit(0);代表退出虚拟机
        } catch (Exception ex) {
            //System.exit(1);代表非正常退出
            System.exit(1);
        }
    }

    /*
     * 收集异常及其各级原因的堆栈信息
     * @return  堆栈信息文本
     */
    private String collectCrashInfo(Throwable exception) {
        // A null throwable yields an empty string, and an empty crash file is still written.
        if (exception == null)
            return "";

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        exception.printStackTrace(printWriter);

        Throwable cause = exception.getCause();
        // Each cause's trace is printed on its own after the full trace of the top exception,
        // walking getCause() until it returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        String result = writer.toString();
        printWriter.close();
        return result;
    }

    private void saveInfoToFile(String crashInfo) {
        try {
            File dir = new File(logPath);
            //保存文件，文件名为时间戳
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd_HH_mm_ss", Locale.getDefault());
            // The name has one-second resolution, so two crashes within the same second write to
            // the same file name.
            String date = sDateFormat.format(new Date());
            String fileName = "crash_" + date + ".txt";


            File file = new File(dir, fileName);

            // 创建目录
            file.getParentFile().mkdirs();
            //写入文件
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(crashInfo);
            fileWriter.close();
        } catch (Exception e) {
            // Any failure, such as missing storage permission, is only printed, so the crash
            // handling continues to the toast and the exit.
            e.printStackTrace();
        }
    }
}
