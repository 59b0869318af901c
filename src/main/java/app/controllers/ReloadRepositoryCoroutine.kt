/*
 * Prunes stale stations from the activity's existing radio repository on the IO dispatcher,
 * without creating new repositories.
 */
package app.controllers

import com.opensource.i2pradio.MainActivity

import app.data.radio.pruneStaleStations

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reloadRepositoryCoroutine(activity: MainActivity) {
    val repository = activity.repository
    withContext(Dispatchers.IO) {
        pruneStaleStations(activity, repository)
    }
}
