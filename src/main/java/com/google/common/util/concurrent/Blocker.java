/*
 * Holds a task and exposes an exclusive owner thread through AbstractOwnableSynchronizer. setOwner
 * sets that thread, and passing null clears it. toString needs a non-null task.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.locks.AbstractOwnableSynchronizer;

/**
 * Its run does nothing; it only records an owner thread and prints as the wrapped task.
 */
public final class Blocker extends AbstractOwnableSynchronizer implements Runnable {
    public final G_2 task;

    public Blocker(G_2 task) {
        this.task = task;
    }

    @Override
	public final void run() {
    }

    @Override
    public final String toString() {
        return this.task.toString();
    }

    // Records the thread that currently owns this blocker.
    public static void setOwner(Blocker blocker, Thread thread) {
        blocker.setExclusiveOwnerThread(thread);
    }
}
