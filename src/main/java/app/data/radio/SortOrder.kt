/*
 * Renaming a constant breaks stored sort_order values, and reordering changes which dialog option
 * picks which order.
 */
package app.data.radio

/**
 * Orders of the saved-station list. The declaration order is the order of the sort dialog's
 * options (ActionClickListener) and the ordinal indexes them; the name is what "sort_order" keeps.
 */
enum class SortOrder {
    DEFAULT,
    NAME,
    RECENT,
    LIKED,
    GENRE,
    CUSTOM
}
