/*
 * Asks the registry repository for I2P stations and reports the outcome through reference cells
 * the caller owns, which the suspending caller reads after the call returns. On success the view
 * model gets at most ten stations; an empty result changes nothing.
 */
package app.discovery

import radio.registry.ApiEmpty
import radio.registry.ApiSuccess
import radio.registry.ApiError
import kotlin.jvm.internal.Ref

internal class ProxyStatusChecker(private val viewModel: StationViewModel) {

    internal suspend fun check(failed: Ref.BooleanRef, errorMessage: Ref.ObjectRef<String?>) {
        try {
            when (val result = viewModel.registryRepository.fetchI2pStations(true)) {
                is ApiSuccess -> {
                    viewModel.i2pStationsData.value = result.value.take(10)
                }
                is ApiEmpty -> Unit
                is ApiError -> {
                    failed.element = true
                    errorMessage.element = result.message
                    // An error message naming Tor or proxy also sets the view model's Tor warning
                    // flag; a null message leaves it unset.
                    if (result.message?.contains("Tor") == true || result.message?.contains("proxy") == true) {
                        viewModel.torWarningNeeded = true
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by the fetch are recorded in the same cells as API errors, but
            // never set the Tor warning.
            failed.element = true
            errorMessage.element = e.message
        }
    }
}
