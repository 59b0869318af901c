package app.discovery

// The discovery files also call the page's view model StationViewModel.
typealias StationViewModel = DiscoveryViewModel

/** What the registry rows hand a station to: open, like, save or delete it. */
typealias StationActionHandler = (radio.registry.ApiStation) -> Unit

// The filter menu calls the page's network scope NetworkMode.
typealias NetworkMode = FilterScope
