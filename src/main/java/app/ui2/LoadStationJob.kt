/*
 * Runs DelayedPingJob for the id on the IO dispatcher and switches to its station, doing nothing
 * on null.
 */
package app.ui2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadStationJob(private val viewModel: RadioViewModel, private val stationId: Long) {
    suspend fun run() {
        withContext(Dispatchers.IO) { DelayedPingJob(viewModel, stationId)() }?.let { viewModel.switchStation(it) }
    }
}
