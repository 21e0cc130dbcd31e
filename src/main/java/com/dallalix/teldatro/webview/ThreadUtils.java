/*
 * Gives static entry points to four lazily created executors: a worker pool, an IO pool, a
 * two-thread scheduler and a Handler on the main Looper. Each public method first calls its init
 * method, which builds the executor on first use and reuses it afterwards. shutdownAll clears the
 * worker pool and scheduler so the next call builds fresh ones.
 */
package com.dallalix.teldatro.webview;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池封装（主线程、工作线程、延时任务、IO等）
 */

public class ThreadUtils {

    private static ScheduledThreadPoolExecutor scheduler    = null;
    private static Handler                     mainHandler  = null;
    private static ExecutorService             workerExecutor = null;
    private static ExecutorService             ioExecutor   = null;

    /** 在工作线程池中执行任务 */
    public static synchronized void runOnWorker(Runnable task) {
        initWorkerPool();
        workerExecutor.execute(task);
    }

    /** 在IO线程池中执行任务 */
    public static void runOnIo(Runnable task) {
        initIoPool();
        ioExecutor.execute(task);
    }

    /** 提交Callable任务并获取结果 */
    public static synchronized <T> Future<T> submit(Callable<T> task) {
        initWorkerPool();
        return workerExecutor.submit(task);
    }

    /** 延迟执行任务（毫秒） */
    public static void scheduleDelayed(long delay, Runnable task) {
        initScheduler();
        scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    /** 固定频率定时任务（毫秒） */
    public static void scheduleFixedRate(long initialDelay, long period, Runnable task) {
        initScheduler();
        // Fixed rate counts the period from each start, fixed delay counts it from each end; if a
        // run throws, later runs of that task are cancelled. The ScheduledFuture is not returned,
        // so a repeating task ends only by throwing or through shutdownAll.
        scheduler.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /** 固定延迟定时任务（毫秒） */
    public static void scheduleFixedDelay(long initialDelay, long period, Runnable task) {
        initScheduler();
        scheduler.scheduleWithFixedDelay(task, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /** 在主线程延迟执行任务（毫秒） */
    public static void postToMainDelayed(long delay, Runnable task) {
        initMainHandler();
        mainHandler.postDelayed(task, delay);
    }

    /** 在主线程立即执行任务 */
    public static void postToMain(Runnable task) {
        initMainHandler();
        mainHandler.post(task);
    }

    // ========== 私有初始化方法 ==========
    private static void initMainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
    }

    private static void initWorkerPool() {
        // With an unbounded LinkedBlockingQueue the pool grows past its core size only when the
        // queue rejects a task, which does not happen here, so at most 5 worker threads run and
        // extra tasks wait in order; core threads do not time out by default.
        if (workerExecutor == null) {
            // 工作线程池：核心线程5，最大线程10，60秒空闲超时
            workerExecutor = new ThreadPoolExecutor(
                    5, 10, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory()
            );
        }
    }

    private static void initIoPool() {
        // The same queue rule holds here, so IO tasks run on at most 10 threads.
        if (ioExecutor == null) {
            // IO线程池：核心线程10，最大线程15，60秒空闲超时
            ioExecutor = new ThreadPoolExecutor(
                    10, 15, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    Executors.defaultThreadFactory()
            );
        }
    }

    private static void initScheduler() {
        if (scheduler == null) scheduler = new ScheduledThreadPoolExecutor(2); // 2个调度线程
    }

    /** 关闭工作线程池和调度线程池（IO线程池不关闭） */
    public static synchronized void shutdownAll() {
        if (workerExecutor != null) {
            // shutdown lets already queued worker tasks finish; nulling the field lets the next
            // runOnWorker or submit build a new pool.
            workerExecutor.shutdown();
            workerExecutor = null;
        }
        if (scheduler != null) {
            // Under the default policies, pending one-shot delayed tasks still run after shutdown,
            // while periodic ones stop.
            scheduler.shutdown();
            scheduler = null;
        }
    }

}
