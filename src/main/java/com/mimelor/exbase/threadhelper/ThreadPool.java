/*
 * Executors and a main-thread Handler shared by the whole process: an unbounded cached pool, a
 * five-thread pool, a three-thread pool, and a Handler that posts to the main looper. The private
 * constructor keeps the class static-only.
 */
package com.mimelor.exbase.threadhelper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description 全局线程池
 */
public class ThreadPool {
    /*耗时任务（上传、下载、解压），任务中还会再提交任务，所以不限线程数*/
    public static final ExecutorService TIME_COST_THREAD_POOL = Executors.newCachedThreadPool();
    /*一般任务*/
    public static final ExecutorService GENERAL_THREAD_POOL = Executors.newFixedThreadPool(5);
    /*图片加载*/
    public static final ExecutorService PICTURE_THREAD_POOL = Executors.newFixedThreadPool(3);
    /*主线程*/
    public static final Handler MAIN_HANDLE = new Handler(Looper.getMainLooper());

    private ThreadPool() {
    }
}
