/*
 * Imports stations through the fragment's repository, then reports the counts on the main thread.
 * With wipeFirst, every stored station is deleted first and no URL check is made. Otherwise the
 * stored stream URLs are read once into a set.
 */
package app.ui2

import settings.SettingsFragment
import android.content.Context
import com.opensource.i2pradio.data.RadioStation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Imports stations into the database, skipping URLs that are already stored.
 * When [wipeFirst] is set, all existing stations are deleted before the import.
 */
@Suppress("SwallowedException")
suspend fun syncStations(
    wipeFirst: Boolean,
    owner: SettingsFragment,
    stations: List<RadioStation>,
    context: Context
) {
    var skippedCount = 0
    var importedCount = 0

    if (wipeFirst) {
        owner.repository.deleteAllStations()
    }

    val existingFavoriteUrls =
        if (wipeFirst) {
            emptySet()
        } else {
            HashSet<String>().apply {
                for (favorite in owner.repository.getAllStationsList()) {
                    add(favorite.streamUrl)
                }
            }
        }

    // For example, with two stored URLs and three incoming stations, one of which shares a stored
    // URL, two are imported and one is skipped. A failed insert counts as skipped and does not
    // stop the loop.
    stations.forEach { stationBackup ->
        if (stationBackup.streamUrl !in existingFavoriteUrls) {
            try {
                owner.repository.insertStation(stationBackup)
                importedCount++
            } catch (exception: Exception) {
                skippedCount++
            }
        } else {
            skippedCount++
        }
    }

    withContext(Dispatchers.Main) {
        // The counts are wrapped in IntRef holders to match the parameters of
        // CountToastCoroutine.run.
        CountToastCoroutine.run(owner, context, Ref.IntRef().apply { element = skippedCount }, Ref.IntRef().apply { element = importedCount })
    }
}
