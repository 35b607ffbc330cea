/*
 * A lazily created singleton holds a pool of four daemon worker threads and a main-looper Handler
 * that is built on first use. executeOnDiskIO hands work to the pool. postToMainThread always
 * queues on the main thread. executeOnMainThread runs the task inline when the caller is already
 * on the main thread.
 */
package wbr.com.libbase;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务调度：磁盘/网络等耗时工作放到IO线程池，界面更新回到主线程。
 */
public class ArchTaskExecutor {

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile ArchTaskExecutor sInstance;

    private final Object mLock = new Object();
    /**
     * At most four tasks run at a time, and the rest wait in the pool's unbounded queue. The
     * threads are named arch_disk_io_0, arch_disk_io_1 and so on, one number per thread created.
     */
    private final ExecutorService mDiskIO = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger mThreadId = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("arch_disk_io_" + mThreadId.getAndIncrement());
            // 守护线程：不阻止进程（如测试所在的JVM）退出
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Built lazily under mLock. volatile for the same double-checked pattern as sInstance.
     */
    private volatile Handler mMainHandler;

    private ArchTaskExecutor() {
    }

    public static ArchTaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (ArchTaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new ArchTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    /**
     * 在IO线程池中执行
     */
    public void executeOnDiskIO(Runnable runnable) {
        mDiskIO.execute(runnable);
    }

    /**
     * 总是投递到主线程消息队列，稍后执行
     */
    public void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * 已在主线程时立即执行，否则投递到主线程
     */
    public void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            // The runnable finishes before this method returns. A posted one runs only after the
            // code already queued on the main thread.
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private Handler getMainHandler() {
        if (mMainHandler == null) {
            synchronized (mLock) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mMainHandler;
    }
}
