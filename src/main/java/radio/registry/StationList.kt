package radio.registry

import kotlinx.serialization.Serializable

/** Body of the registry's station list endpoints. */
@Serializable
data class StationList(val stations: List<ApiStation>)
