/*
 * Four network scopes a discovery filter can be set to.
 */
package app.discovery

/** Which privacy network the discovery list is narrowed to (NONE: the public registry). */
enum class FilterScope {
    NONE,
    TOR,
    I2P,
    ALL_PRIVACY,
}
