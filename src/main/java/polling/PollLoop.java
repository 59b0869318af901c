/*
 * Implements the repeating checks as one Runnable that posts itself back onto a main-looper
 * Handler. The status poll hands its work to StatusPoller's single-thread executor, while the Tor
 * monitor and reconnect loops each start a fresh thread running a PollTask and keep it in a
 * TorManager field. Each round interrupts the thread stored in that field before replacing it. A
 * loop carries on only while its condition holds at the moment it runs.
 */
package polling;

import android.os.Trace;

import androidx.emoji2.text.EmojiCompat;

import app.tor.TorManager;
import app.tor.TorState;

/**
 * The self-reposting checks: kind 2 is the 30 s status poll, 3 the Tor monitor while connected and
 * 4 (or above) the Tor reconnect loop; 1 loads EmojiCompat once and 0 does nothing.
 */
public final class PollLoop implements Runnable {
    /**
     * Fixed at construction, so an instance always runs the same job; the reposting kinds pass
     * this same instance back to the handler.
     */
    public final int kind;

    public PollLoop(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // One runnable class serves several jobs: kind selects the job, and 0 does nothing.
        switch (this.kind) {
            case 0:
                return;
            case 1:
                try {
                    // The trace section is closed in finally, even when load throws.
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    // load runs only once EmojiCompat has been configured; otherwise kind 1 does
                    // nothing.
                    if (EmojiCompat.isConfigured()) {
                        EmojiCompat.get().load();
                    }
                    return;
                } finally {
                    Trace.endSection();
                }
            case 2:
                // The check runs on the executor's single thread, so a slow check delays the next
                // one in its queue instead of running beside it.
                PollTask runnable = new PollTask(0);
                StatusPoller.executor.execute(runnable);
                // Reposts itself, so PollTask(0) is submitted every 30 s; nothing in this branch
                // ends the loop.
                StatusPoller.handler.postDelayed(this, 30000L);
                return;
            case 3:
                // Periodic check while connected.
                if (TorManager.state == TorState.CONNECTED) {
                    Thread thread = TorManager.monitorThread;
                    if (thread != null && thread.isAlive()) {
                        // Only one thread3 thread is kept. The previous one is interrupted before
                        // a new one replaces it.
                        thread.interrupt();
                    }
                    // PollTask 6 runs TorManager.checkHealth on this new thread, off the main
                    // looper that runs this loop.
                    Thread thread2 = new Thread(new PollTask(6));
                    TorManager.monitorThread = thread2;
                    Thread thread3 = TorManager.monitorThread;
                    if (thread3 != null) {
                        thread3.start();
                    }
                    // Rescheduling happens only inside the connected branch, so the loop ends on
                    // the first check that finds another state.
                    TorManager.handler.postDelayed(this, 30000L);
                }
                return;
            default:
                // Retry while not connected, unless a stop was requested.
                if (TorManager.state != TorState.CONNECTED && !TorManager.stopRequested) {
                    Thread thread4 = TorManager.reconnectThread;
                    if (thread4 != null && thread4.isAlive()) {
                        thread4.interrupt();
                    }
                    // PollTask 1 runs TorManager.reconnect off the main looper; as with the
                    // monitor, the previous thread was interrupted just above.
                    Thread thread5 = new Thread(new PollTask(1));
                    TorManager.reconnectThread = thread5;
                    Thread thread6 = TorManager.reconnectThread;
                    if (thread6 != null) {
                        thread6.start();
                    }
                    // Retries every 3 s. The loop ends once the state is CONNECTED or a stop has
                    // been requested.
                    TorManager.handler.postDelayed(this, 3000L);
                }
                return;
        }
    }
}
