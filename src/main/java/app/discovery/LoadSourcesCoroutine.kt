/*
 * Runs the Tor station check and the ProxyStatusChecker concurrently and waits for both. It then
 * posts at most one error message to errorData and always clears torLoadingData.
 */
package app.discovery

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun StationViewModel.loadSources() {
    var torFailed = false
    var torError: String? = null
    var i2pFailed = false
    var i2pError: String? = null

    // The locals are written inside child coroutines and read only after both joins, so the reads
    // below see the final values.
    coroutineScope {
        val torJob = launch {
            val (failed, error) = checkProxyStatus()
            torFailed = failed
            torError = error
        }
        val i2pJob = launch {
            // These Ref holders let check write its failure flag and message back out to this
            // coroutine.
            val failed = Ref.BooleanRef()
            val error = Ref.ObjectRef<String?>()
            ProxyStatusChecker(this@loadSources).check(failed, error)
            i2pFailed = failed.element
            i2pError = error.element
        }
        torJob.join()
        i2pJob.join()
    }

    // When both fail, the Tor message is posted, falling back to the I2P message only if the Tor
    // one is null.
    if (torFailed && i2pFailed) {
        errorData.postValue(torError ?: i2pError)
    } else if (torFailed) {
        errorData.postValue(torError)
    } else if (i2pFailed) {
        errorData.postValue(i2pError)
    }
    torLoadingData.postValue(false)
}
