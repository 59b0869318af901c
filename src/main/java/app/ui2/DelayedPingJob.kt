package app.ui2

import app.data.radio.RadioStationRepository

/**
 * Coroutine body that runs [RadioStationRepository.pruneOlderThan] with the given value
 * and returns its result.
 */
class DelayedPingJob(
    private val viewModel: RadioViewModel,
    private val retentionMillis: Long
) {
    /**
     * Builds a fresh repository from the view model's context on every call and passes the
     * retention value through unchanged.
     */
    suspend operator fun invoke() =
        RadioStationRepository(viewModel.appContext()).pruneOlderThan(retentionMillis)
}
