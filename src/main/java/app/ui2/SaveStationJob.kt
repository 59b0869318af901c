/*
 * Persists the station held in stationRef on the IO dispatcher. It inserts through the repository
 * when the fragment has no loaded station, and otherwise updates through the repository's dao.
 */
package app.ui2

import com.opensource.i2pradio.data.RadioStation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveStationJob(
    private val fragment: StationEditDialogFragment,
    private val stationRef: Ref.ObjectRef<RadioStation>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // fragment.station is set by PopulateStationFormJob when an existing entry is loaded.
        if (fragment.station == null) {
            withContext(Dispatchers.IO) { fragment.repository.insertStation(stationRef.element) }
        } else {
            withContext(Dispatchers.IO) { fragment.repository.dao.updateStation(stationRef.element) }
        }
    }
}
