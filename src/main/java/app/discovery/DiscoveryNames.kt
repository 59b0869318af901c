package app.discovery

// The discovery files also call the page's view model StationViewModel.
typealias StationViewModel = DiscoveryViewModel
