package app.radio.station

/** The discovery list's station, under the name the shared list diff uses. */
typealias RemoteStation = StationRequest
