package com.google.common.util.concurrent;

import java.util.concurrent.locks.AbstractOwnableSynchronizer;

/**
 * Its run does nothing; it only records an owner thread and prints as the wrapped task c.
 */
public final class x_2 extends AbstractOwnableSynchronizer implements Runnable {
    public final G_2 c;

    public x_2(G_2 task) {
        this.c = task;
    }

    @Override
	public final void run() {
    }

    @Override
    public final String toString() {
        return this.c.toString();
    }

    // Records the thread that currently owns this blocker.
    public static void a(x_2 blocker, Thread thread) {
        blocker.setExclusiveOwnerThread(thread);
    }
}
