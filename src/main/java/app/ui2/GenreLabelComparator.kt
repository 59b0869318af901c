/*
 * Sorts genre labels for display, given the two labels that must come first and last.
 */
package app.ui2

/** Orders genre labels: the "all stations" label first, the "uncategorized" label last, the rest A-Z. */
class GenreLabelComparator(private val firstLabel: String, private val lastLabel: String) : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        fun rank(label: String) = when (label) {
            firstLabel -> 0
            lastLabel -> 2
            else -> 1
        }
        val byRank = rank(a).compareTo(rank(b))
        // Ties within a rank are compared case-insensitively, so "jazz" sorts before "Rock". Two
        // equal labels give 0.
        return if (byRank != 0) byRank else a.compareTo(b, ignoreCase = true)
    }
}
