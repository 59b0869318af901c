package app.image

// ─── Data types ───────────────────────────────────────────────────────────────

data class ProxyConfig(
    val mode: ProxyMode,
    val host: String,
    val port: Int
)
