package com.velvato.common.net;

import java.util.Comparator;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池，排队的任务按 LIFOTask 的比较结果执行
 *
 */
public final class LIFOThreadPool {
	/**
	 * Queued tasks are ordered by this comparator; a smaller compare result runs first, so the
	 * newest LIFOTask is taken first.
	 */
	private PriorityBlockingQueue<Runnable> workQueue = new PriorityBlockingQueue<Runnable>(64,new Comparator<Runnable>(){
		@Override
		public int compare(Runnable lhs, Runnable rhs) {
			int flag = 0;
			// Any pair where either side is not a LIFOTask compares as equal, so its order is left
			// to the queue.
			if(lhs instanceof LIFOTask && rhs instanceof LIFOTask){
				LIFOTask lTask = (LIFOTask)lhs;
				LIFOTask rTask = (LIFOTask)rhs;
				// flag 越小优先级越高
				flag = rTask.compareTo(lTask);
			}
			return flag;
		}});
	private ThreadPoolExecutor executor;

	public LIFOThreadPool(int threadCount){
		// Core size is half of threadCount, rounded down; for example, 8 gives 4 core threads and
		// a maximum of 8.
		executor = new ThreadPoolExecutor(threadCount/2, threadCount, 0, TimeUnit.SECONDS, workQueue);
	}

	public Future<?> submitTask(LIFOTask task){
		// The task itself is queued (submit would wrap it in a FutureTask the comparator can't order).
		executor.execute(task);
		return task;
	}

	public void clear(){
		// Only removes queued tasks that were already cancelled; running tasks are left alone.
		executor.purge();
	}
}
