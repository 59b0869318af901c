/*
 * Two-valued reachability result that I2PManager stores and passes to its listeners.
 */
package app.i2p

/** Whether the I2P HTTP proxy answers. */
enum class I2PState {
    DISCONNECTED,
    CONNECTED
}
