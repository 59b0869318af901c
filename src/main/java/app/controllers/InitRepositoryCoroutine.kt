/*
 * Creates both station repositories on the activity and marks it initialized, then prunes stale
 * stations from the radio repository on the IO dispatcher.
 */
package app.controllers

import com.opensource.i2pradio.MainActivity

import app.data.radio.RadioStationRepository
import app.data.radio.pruneStaleStations
import app.radio.station.StationRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun initRepositoryCoroutine(activity: MainActivity) {
    activity.repository = RadioStationRepository(activity)
    activity.stationRepository = StationRepository(activity)
    // The flag is set before pruning, so it is already true while the prune is still running.
    activity.isInitialized = true
    val repository = activity.repository
    withContext(Dispatchers.IO) {
        pruneStaleStations(activity, repository)
    }
}
