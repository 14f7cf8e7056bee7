/*
 * Fixed-size pool: core and maximum are both threadCount and the queue is unbounded, so extra
 * tasks wait in arrival order.
 */
package com.velvato.common.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {

    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    private ThreadPoolExecutor executor;

    public ThreadPool(int threadCount){
        executor = new ThreadPoolExecutor(threadCount,threadCount/* Max */, 0,
                TimeUnit.SECONDS, workQueue);
    }

    public Future<?> submitTask(Runnable task){
        // submit wraps the task in a FutureTask; clear's purge removes queued tasks whose Futures
        // were cancelled.
        return executor.submit(task);
    }

    public void clear(){
        executor.purge();
    }
}
