package app.discovery

/** What the registry rows hand a station to: open, like, save or delete it. */
typealias StationActionHandler = (radio.registry.ApiStation) -> Unit
