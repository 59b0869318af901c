/*
 * Ordinals follow declaration order: CONNECTED 0, NOT_CONFIGURED 1, PROXY_REQUIRED 2.
 */
package app.ui2

/** State shown by the custom-proxy chip. */
enum class ProxyState {
    CONNECTED,
    NOT_CONFIGURED,
    PROXY_REQUIRED
}
