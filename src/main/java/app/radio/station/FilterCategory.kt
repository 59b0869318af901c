/*
 * Lists the kinds of discovery list. HISTORY is only a second name for BROWSE_HISTORY, so both
 * refer to the same constant.
 */
package app.radio.station

/** Which Radio Browser list the discovery page shows. */
enum class FilterCategory {
    ALL_STATIONS,
    RECENT_CHANGES,
    TOP_CLICKED,
    TOP_VOTED,
    BY_COUNTRY,
    BY_TAG,
    BY_LANGUAGE,
    BROWSE_HISTORY,
    SEARCH,
    RANDOM,
    ;

    companion object {
        /** The quick-browse menu's name for the browse history. */
        @JvmField
        val HISTORY = BROWSE_HISTORY
    }
}
