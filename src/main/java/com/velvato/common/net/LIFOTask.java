/*
 * FutureTask wrapping a Runnable with no result, tagged with an optional name and a sequence
 * number taken from a static counter at construction; compareTo orders tasks by that number, so an
 * earlier-created task compares as smaller.
 */
package com.velvato.common.net;

import java.util.concurrent.FutureTask;

/**
 * 后入先出的任务队列里负责执行的任务
 *
 */
public final class LIFOTask extends FutureTask<Object> implements
        Comparable<LIFOTask> {
    private int priority;
    private String name;
    private static int counter = 0;

    public LIFOTask(Runnable r) {
        this(r, null);
    }

    public LIFOTask(Runnable r, String name) {
        super(r, null);
        // Each construction takes the next counter value; the counter is shared by all instances
        // and never reset.
        priority = counter++;
        this.name = name;
    }

    @Override
    public int compareTo(LIFOTask another) {
        if (this.priority > another.priority) {
            return 1;
        } else if (this.priority < another.priority) {
            return -1;
        } else {
            return 0;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
