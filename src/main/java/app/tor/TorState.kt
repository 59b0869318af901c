/*
 * The five states that TorManager moves through and reports to its listeners.
 */
package app.tor

/** Tor connection state. Callers dispatch on the ordinal, so the order is fixed. */
enum class TorState {
    IDLE,
    STARTING,
    CONNECTED,
    ERROR,
    STOPPED
}
