package app.controllers

/**
 * What RadioService.resolveStream learned of a stream: the name it announces (null when none) and
 * whether it can be recorded.
 */
class GenreSaveBlock(@JvmField val name: String?, @JvmField val enabled: Boolean)
