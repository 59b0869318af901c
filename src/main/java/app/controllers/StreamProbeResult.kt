package app.controllers

/**
 * What RadioService.resolveStream learned of a stream: the name it announces (null when none) and
 * whether it can be recorded.
 */
class StreamProbeResult(@JvmField val name: String?, @JvmField val enabled: Boolean)
