package app.discovery

// The page's view model is StationViewModel to the Java files (which see no Kotlin alias) and DiscoveryViewModel to the Kotlin ones.
typealias DiscoveryViewModel = StationViewModel

/** What the registry rows hand a station to: open, like, save or delete it. */
typealias StationActionHandler = (radio.registry.ApiStation) -> Unit

// The filter menu calls the page's network scope NetworkMode.
typealias NetworkMode = FilterScope
