/*
 * Runnable that dispatches one recording event to RadioService by kind. Kind 0 reports completion
 * with the file and byte count, kind 1 shows progress from the title and byte refs, and kind 2
 * reports an error message with the current byte count. Other kinds do nothing. firstArg and
 * secondArg must have the types each kind casts them to.
 */
package app.controllers

import com.opensource.i2pradio.RadioService
import java.io.File
import kotlin.jvm.internal.Ref

class TaskRunner(val owner: Any, val firstArg: Any?, val secondArg: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val file = firstArg as File
                val bytesRef = secondArg as Ref.LongRef
                RadioService.reportRecordingComplete(owner as RadioService, file, bytesRef)
            }
            1 -> {
                val titleRef = firstArg as Ref.ObjectRef<*>
                val bytesRef = secondArg as Ref.LongRef
                RadioService.showRecordingProgress(owner as RadioService, titleRef, bytesRef)
            }
            2 -> {
                val message = firstArg as String
                val bytesRef = secondArg as Ref.LongRef
                (owner as RadioService).reportRecordingError(message, bytesRef.element)
            }
        }
    }
}
