package app.data.radio

/** Orders of the station library; the sort dialog lists them in this order, saved by name. */
enum class SortOrder {
    DEFAULT,
    NAME,
    RECENTLY_PLAYED,
    LIKED,
    GENRE,
    CUSTOM,
}
