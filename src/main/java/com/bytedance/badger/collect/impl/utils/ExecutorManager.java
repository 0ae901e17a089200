/*
 * Holds one process-wide set of worker pools, one for IO and one for network tasks, plus a
 * background looper and handler. getInstance creates the manager lazily, and setExecutorOptions
 * can replace the pools or the looper with caller-supplied ones. The submit and run methods
 * dispatch to whichever pool is current at call time.
 */
package com.bytedance.badger.collect.impl.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bytedance.badger.collect.impl.abs.Singleton;
import com.bytedance.badger.collect.impl.model.ExecutorOptions;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description 管理SDK线程池
 */
public class ExecutorManager {

    private static ExecutorManager instance = null;
    /**
     * Processor count read at class load; each pool's maximum size is ten times this.
     */
    private static final int CORE_THREAD = Runtime.getRuntime().availableProcessors();
    private ExecutorService defaultIOExecutor;
    private ExecutorService defaultNetExecutor;
    private Looper defaultLooper;
    private Handler handler;
    /**
     * create starts a named HandlerThread and returns its looper, falling back to the main looper
     * if starting it throws.
     */
    private static final Singleton<Looper> sDefaultLooper = new Singleton<Looper>() {
        @Override
        protected Looper create(Object... args) {
            Looper looper = null;
            try {
                HandlerThread handlerThread = new HandlerThread("badger_collect_impl");
                handlerThread.start();
                looper = handlerThread.getLooper();
            }catch (Exception e){
                looper = Looper.getMainLooper();
            }
            return looper;
        }
    };

    private ExecutorManager(){
        // Both pools keep two core threads, let idle extra threads end after 30 seconds and queue
        // work without a set capacity; on rejection they drop the oldest queued task to make room.
        defaultNetExecutor = new ThreadPoolExecutor(2, CORE_THREAD * 10, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
        defaultIOExecutor = new ThreadPoolExecutor(2, CORE_THREAD *10, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static ExecutorManager getInstance() {
        if(instance == null) {
            synchronized (ExecutorManager.class) {
                if(instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }

        return instance;
    }

    /**
     * A looper supplied through setExecutorOptions takes precedence over the shared background
     * one.
     */
    public Looper getLooper(){
        return defaultLooper == null?sDefaultLooper.get():defaultLooper;
    }

    /**
     * Created lazily on the shared background looper, not on a looper supplied through
     * setExecutorOptions.
     */
    public Handler getHandler(){
        if(handler == null){
            handler = new Handler(sDefaultLooper.get());
        }
        return handler;
    }

    public <T> Future<T> submitToIOExecutor(Callable<T> task) {
        return defaultIOExecutor.submit(task);
    }

    public void runOnIOExecutor(Runnable task){
        defaultIOExecutor.execute(task);
    }

    public void runOnNetExecutor(Runnable task){
        defaultNetExecutor.execute(task);
    }

    public ExecutorService getDefaultIOExecutor(){
        return defaultIOExecutor;
    }

    public ExecutorService getDefaultNetExecutor(){
        return defaultNetExecutor;
    }

    /**
     * Null fields keep the current value; replaced executors are not shut down here, and tasks
     * already handed to them stay with them.
     */
    public void setExecutorOptions(ExecutorOptions options){
        if(options == null){
            return;
        }
        if(options.ioExecutor != null){
            defaultIOExecutor = options.ioExecutor;
        }
        if(options.networkExecutor != null){
            defaultNetExecutor = options.networkExecutor;
        }
        if(options.looper != null){
            defaultLooper = options.looper;
        }
    }
}
