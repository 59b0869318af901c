package app.ui2

import app.data.radio.RadioStationRepository

/**
 * Coroutine body that loads the saved station with the given id through
 * [RadioStationRepository.getStationById] and returns it, or null.
 */
class DelayedPingJob(
    private val viewModel: RadioViewModel,
    private val stationId: Long
) {
    /**
     * Builds a fresh repository from the view model's context on every call and passes the
     * id through unchanged.
     */
    suspend operator fun invoke() =
        RadioStationRepository(viewModel.getApplication()).getStationById(stationId)
}
