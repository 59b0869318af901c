/*
 * Byte-count callback for a download or recording. Every call stores the count in the shared
 * bytesRef. At most once per 10 seconds it derives a kilobyte figure and a title, falling back to
 * the file name, then moves lastUpdateRef forward. Both kind values take the same path.
 */
package app.controllers

import java.io.File
import kotlin.jvm.internal.Ref

class ProgressThrottle(val bytesRef: Ref.LongRef, val lastUpdateRef: Ref.LongRef, val titleRef: Ref.ObjectRef<String?>, val fileRef: Ref.ObjectRef<File?>, private val kind: Int) : (Long) -> Unit {
    override fun invoke(bytesRead: Long) {
        when (kind) {
            0 -> {
                bytesRef.element = bytesRead
                val currentTime = System.currentTimeMillis()
                // Elapsed time is compared to 10,000 ms, so if lastUpdateRef starts at 0 the first
                // call passes and later calls pass once 10 s have gone by.
                if (currentTime - lastUpdateRef.element >= 10000L) {
                    // progress values are computed but not reported
                    val progress = bytesRef.element / 1024
                    val title = titleRef.element ?: fileRef.element?.name
                    lastUpdateRef.element = currentTime
                }
            }
            else -> {
                bytesRef.element = bytesRead
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastUpdateRef.element >= 10000L) {
                    // progress values are computed but not reported
                    val progress = bytesRef.element / 1024
                    val title = titleRef.element ?: fileRef.element?.name
                    lastUpdateRef.element = currentTime
                }
            }
        }
    }
}
