/*
 * StationsSuccess carries the payload, and out T lets a result widen to a supertype.
 */
package app.radio.station

/** Outcome of a Radio Browser request: [StationsSuccess] or [StationError]. */
sealed class StationResult<out T>

data class StationsSuccess<out T>(val stations: T) : StationResult<T>()
