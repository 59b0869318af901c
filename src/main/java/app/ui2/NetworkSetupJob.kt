/*
 * Downloads the Tor or I2P station registry, chosen by type, and hands the result to
 * RegistryStationsLoadJob on the main thread.
 */
package app.ui2

import settings.SettingsFragment
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import radio.registry.ApiError

class NetworkSetupJob(
    private val type: String,
    private val settings: SettingsFragment,
    private val ctx: Context,
    private val title: String
) {
    suspend fun run() {
        // Any other type gives a null result; a thrown exception becomes an ApiError carrying its
        // message, or "Unknown error" when it has none.
        val result = try {
            when (type) {
                "tor" -> settings.registryRepository.downloadTorStations()
                "i2p" -> settings.registryRepository.downloadI2pStations()
                else -> null
            }
        } catch (e: Exception) {
            ApiError(e.message ?: "Unknown error", e)
        }
        withContext(Dispatchers.Main) { RegistryStationsLoadJob(settings, result, ctx, title).run() }
    }
}
