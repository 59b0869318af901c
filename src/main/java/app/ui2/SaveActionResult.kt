/*
 * Pairs an isSaved flag with a radioBrowserUuid, with value equality as a data class.
 */
package app.ui2

internal data class SaveActionResult(val isSaved: Boolean, val radioBrowserUuid: String)
