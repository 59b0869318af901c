/*
 * Deletes stations one at a time through repository.deleteById.
 */
package app.data.radio

import com.opensource.i2pradio.data.RadioStation

/** Deletes the stations whose ids (as text) are given; entries that are no id are skipped. */
suspend fun deleteStationIds(ids: List<String?>, repository: RadioStationRepository) {
    // For "12", null and "abc", only station 12 is deleted; each deletion is a separate call.
    for (id in ids) id?.toLongOrNull()?.let { repository.deleteById(it) }
}

suspend fun deleteStationList(repository: RadioStationRepository, stations: List<RadioStation>) {
    for (station in stations) repository.deleteById(station.id)
}
