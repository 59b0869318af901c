/*
 * Holds a country's name, ISO 3166-1 code and station count, with a hand-written toString.
 */
package app.radio.station

data class CountryInfo(
    val name: String,
    val iso3166_1: String,
    val stationCount: Int
) {
    override fun toString(): String {
        return "CountryInfo(name=$name, iso3166_1=$iso3166_1, stationCount=$stationCount)"
    }
}
