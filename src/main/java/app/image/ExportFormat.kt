/*
 * Each format pairs a display label with a file suffix written without its leading dot.
 */
package app.image

/** File formats offered for the station export; label is shown in the picker and the toast. */
enum class ExportFormat(@JvmField val label: String, @JvmField val extension: String) {
    JSON("JSON", "json"),
    CSV("CSV", "csv"),
    XML("XML", "xml"),
    TXT("Text", "txt")
}
