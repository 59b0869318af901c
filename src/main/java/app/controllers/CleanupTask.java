package app.controllers;

import android.util.Log;

import com.opensource.i2pradio.RadioService;

/**
 * Background cleanup after a recording stops:
 *
 * 1. Wait briefly, then cancel the in-flight recording call.
 *
 * 2. Wait up to 5s for the recording thread to finish; interrupt it and wait
 * up to 1s more if it is still alive.
 *
 * 3. Check the recording file; an empty file is deleted.
 *
 * 4. Always post a {@link RadioServiceTask} back to the service handler.
 */
@SuppressWarnings("unused")
public final class CleanupTask
        implements Runnable {

    public final RadioService service;
    public final Object recordingCall, recordingThread;
    public final java.io.File recordingFile;

    /**
     * recordingCall, recordingThread and recordingFile may each be null, and that step is then
     * skipped.
     */
    public CleanupTask(Object recordingCall, Object recordingThread, java.io.File recordingFile, RadioService service, int kind) {
         this.recordingCall = recordingCall; this.recordingThread = recordingThread; this.recordingFile = recordingFile; this.service = service;
     }

    /**
     * Run this off the main thread, since it sleeps and joins for up to about 6.2 seconds (200 ms
     * + 5 s + 1 s).
     */
    @Override
    public void run() {
        try {
            // Give the recording thread a moment before cancelling its call
            Thread.sleep(200);
            // Cancel the in-flight recording call.
            okhttp3.Call call = (okhttp3.Call) recordingCall;
            if (call != null) {
                try {
                    // Any failure is logged and cleanup continues.
                    call.cancel();
                } catch (Exception e) {
                    Log.w("RadioService", "Error canceling recording call: " + e.getMessage());
                }
            }
            // Wait for recording thread to finish completely
            Thread recThread = (Thread) recordingThread;
            if (recThread != null) {
                try {
                    recThread.join(5000); // Wait up to 5 seconds
                    if (recThread.isAlive()) {
                        Log.w("RadioService", "Recording thread still alive after 5s, interrupting");
                        recThread.interrupt();
                        recThread.join(1000);
                    }
                } catch (InterruptedException e) {
                    Log.w("RadioService", "Interrupted while waiting for recording thread");
                    // Restores the interrupt flag for the owner of this thread. The file check
                    // below still runs.
                    Thread.currentThread().interrupt();
                }
            }

            java.io.File recordingFile = this.recordingFile;
            if (recordingFile != null) {
                if (recordingFile.exists()) {
                    // Size is in whole KiB, so a file under 1024 bytes counts as empty and is
                    // deleted. For example, 900 bytes gives 0.
                    long fileSize = recordingFile.length() / 1024;
                    if (fileSize > 0) {
                        recordingFile.getAbsolutePath();
                    } else {
                        Log.w("RadioService", "Recording file is empty: " + recordingFile.getAbsolutePath());
                        recordingFile.delete();
                    }
                } else {
                    Log.e("RadioService", "Recording file not found: " + recordingFile.getAbsolutePath());
                }
            }

        } catch (Exception e) {
            Log.e("RadioService", "Error during recording cleanup: " + e.getMessage(), e);
        } finally {
            // In finally, so the completion task is posted even when cleanup throws.
            service.handler.post(new RadioServiceTask(service, 0));
        }

    }
}
