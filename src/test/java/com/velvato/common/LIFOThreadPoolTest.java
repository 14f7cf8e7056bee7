/*
 * Checks that a pool whose worker is held by a latch runs the tasks queued in the meantime in
 * reverse order of submission once the latch opens.
 */
package com.velvato.common;

import static org.junit.Assert.assertEquals;

import com.velvato.common.net.LIFOTask;
import com.velvato.common.net.LIFOThreadPool;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/** The avatar loader's pool: tasks that wait while its threads are busy run newest first. */
public class LIFOThreadPoolTest {

    @Test
    public void waitingTasksRunNewestFirst() throws Exception {
        LIFOThreadPool pool = new LIFOThreadPool(2);
        CountDownLatch busy = new CountDownLatch(1);
        pool.submitTask(new LIFOTask(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        // Tasks append from pool threads while the test thread reads the list, so it must tolerate
        // concurrent access.
        List<String> ran = new CopyOnWriteArrayList<>();
        Future<?> oldest = null;
        for (String name : new String[] {"a", "b", "c"}) {
            Future<?> f = pool.submitTask(new LIFOTask(() -> ran.add(name)));
            if (oldest == null) oldest = f;
        }
        busy.countDown();
        // Waiting on "a" alone is enough, because newest-first order makes it the last task to
        // run.
        oldest.get();
        assertEquals(List.of("c", "b", "a"), ran);
    }
}
