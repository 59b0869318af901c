package app.radio.mapping

import app.radio.station.RemoteStation
import com.opensource.i2pradio.data.RadioStation
import radio.registry.ApiStation

/** A registry station in the discovery list's form; its id stands as the uuid. */
fun ApiStation.toRemoteStation(): RemoteStation = RemoteStation(
    id, name, country.orEmpty(), countryCode.orEmpty(), "", "", faviconUrl.orEmpty(), homepage.orEmpty(),
    url ?: streamUrl, streamUrl, genre.orEmpty(), codec.orEmpty(), bitrate ?: 0, "", "", likeCount,
    hlsHint == true, isOnline, 0, 0, false, null, null, network,
)

/** A saved station in the discovery list's form. */
fun RadioStation.toRemoteStation(): RemoteStation = RemoteStation(
    radioBrowserUuid ?: id.toString(), name, country, countryCode, "", "", coverArtUri.orEmpty(), homepage,
    streamUrl, streamUrl, genre, codec, bitrate, "", "", 0, hlsHint, true, 0, 0, false, null, null,
)

/** A saved (or bundled) station in the registry's form; the network comes from its proxy type. */
fun RadioStation.toApiStation(): ApiStation = ApiStation(
    id = radioBrowserUuid ?: streamUrl,
    name = name,
    streamUrl = streamUrl,
    genre = genre,
    country = country,
    faviconUrl = coverArtUri,
    bitrate = bitrate,
    codec = codec,
    network = proxyType.lowercase(),
    countryCode = countryCode,
    homepage = homepage,
    online = true,
    hlsHint = hlsHint,
)
