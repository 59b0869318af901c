/*
 * Four constants, one for each on/off combination of the two station APIs.
 */
package app.discovery

/** Which station sources the discovery page offers, after the two API switches. */
enum class SourceMode {
    FULL,
    RADIO_BROWSER_ONLY,
    RADIO_REGISTRY_ONLY,
    DISABLED,
}
