/*
 * Turns a filter-dialog click into a StationViewModel update. It reads the chosen index from the
 * shared selection reference, not from the dialog's which argument. It looks up the matching item
 * and either sets or clears one filter, or changes the search text. Language and country changes,
 * and clearing any of the three filters, are handled inline here. A tag choice and both
 * search-text cases are handed to the view model's own methods.
 */
package app.discovery

import android.content.DialogInterface
import app.radio.station.CountryInfo
import app.radio.station.LanguageInfo
import app.radio.station.TagInfo
import kotlin.jvm.internal.Ref

/**
 * Applies a choice from a filter dialog. action 0 sets language, 1 tag, 2 country, and any other
 * value search text. selection.element is the chosen index into items, or null to clear.
 */
class DialogClickListener(
    val `selection`: Ref.ObjectRef<Any?>,
    val `fragment`: DiscoveryFragment,
    val `items`: List<*>,
    val `action`: Int,
) : DialogInterface.OnClickListener {
    /**
     * The which argument is ignored; the result depends only on selection.element, which must be
     * filled in before the click arrives.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (`action`) {
            // Every filter change resets pageOffset to 0 and empties stationsData before
            // loadStations, so results restart from the first page.
            0 -> if (`selection`.`element` == null) {
                val stationViewModel = `fragment`.stationViewModel()
                stationViewModel.languageFilterData.setValue(null)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.setValue(emptyList())
                // Filter changes pass replace = false, while StationScrollListener passes true
                // when it requests the next page.
                stationViewModel.loadStations(replace = false)
            } else {
                val stationViewModel = `fragment`.stationViewModel()
                // element is cast to Int and used as an index into items, so a non-Int element or
                // a non-LanguageInfo entry throws ClassCastException.
                stationViewModel.languageFilterData.setValue(items[`selection`.`element` as Int] as LanguageInfo)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.setValue(emptyList())
                stationViewModel.loadStations(replace = false)
            }
            1 -> if (`selection`.`element` == null) {
                val stationViewModel = `fragment`.stationViewModel()
                stationViewModel.tagFilterData.setValue(null)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.setValue(emptyList())
                stationViewModel.loadStations(replace = false)
            } else {
                // A chosen tag skips the inline reset and goes through filterByTag, unlike the
                // language and country branches.
                `fragment`.stationViewModel().filterByTag(items[`selection`.`element` as Int] as TagInfo)
            }
            2 -> if (`selection`.`element` == null) {
                val stationViewModel = `fragment`.stationViewModel()
                stationViewModel.countryFilterData.setValue(null)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.setValue(emptyList())
                stationViewModel.loadStations(replace = false)
            } else {
                val stationViewModel = `fragment`.stationViewModel()
                stationViewModel.countryFilterData.setValue(items[`selection`.`element` as Int] as CountryInfo)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.setValue(emptyList())
                stationViewModel.loadStations(replace = false)
            }
            else -> if (`selection`.`element` == null) {
                // Clearing the search choice calls reloadCurrent instead of setting empty search
                // text.
                `fragment`.stationViewModel().reloadCurrent()
            } else {
                // The selected entry must be a String; it becomes the new search text through
                // setSearchText.
                `fragment`.stationViewModel().setSearchText(items[`selection`.`element` as Int] as String)
            }
        }
    }
}
