/*
 * Builds single-worker executors whose threads are named "prefix-pool-thread-n", are non-daemon
 * and run at normal priority. Each call to newExecutor creates a new factory, so each executor
 * takes the next pool number.
 */
package com.cyrovik.downloader;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadThreadFactory implements ThreadFactory
{

    public static ThreadPoolExecutor newExecutor(String prefix)
    {
        // With core 0, max 1 and an unbounded queue, tasks are queued and one worker is started
        // whenever none exists, so tasks run one at a time in submission order. A keep-alive of 0
        // lets the idle worker end.
        final ThreadPoolExecutor executor =
                new ThreadPoolExecutor(0, 1,
                                       0L, TimeUnit.MILLISECONDS,
                                       new LinkedBlockingQueue<Runnable>(),
                                       new DownloadThreadFactory(prefix));
        return executor;
    }

    public DownloadThreadFactory(String prefix)
    {
        SecurityManager securityManager = System.getSecurityManager();
        group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        // For example, prefix "dl" on the first factory gives names "dl-1-thread-1",
        // "dl-1-thread-2", and so on.
        threadNamePrefix = prefix + "-" + POOL_NUMBER.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        Thread thread;
        thread = new Thread(group, runnable, threadNamePrefix + threadNumber.getAndIncrement(), 0L);
        // A new thread inherits daemon status and priority from the creating thread, so both are
        // reset here.
        if (thread.isDaemon())
            thread.setDaemon(false);
        if (thread.getPriority() != Thread.NORM_PRIORITY)
            thread.setPriority(Thread.NORM_PRIORITY);

        return thread;
    }

    private final ThreadGroup group;
    private final AtomicInteger threadNumber  = new AtomicInteger(1);
    private final String threadNamePrefix;
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

}
