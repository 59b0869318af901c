package app.discovery

import android.content.DialogInterface
import app.radio.station.CountryInfo
import app.radio.station.LanguageInfo
import app.radio.station.TagInfo
import kotlin.jvm.internal.Ref

/**
 * Applies a choice from a filter dialog. action 0 sets language, 1 tag, 2 country, and any other
 * value search text. state.element is the chosen index into items, or null to clear.
 */
class DialogClickListener(
    val `state`: Ref.ObjectRef<Any?>,
    val `fragment`: DiscoveryFragment,
    val `items`: List<*>,
    val `action`: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (`action`) {
            // Every filter change resets pageOffset to 0 and empties stationsData before
            // loadStations, so results restart from the first page.
            0 -> if (`state`.`element` == null) {
                val stationViewModel = `fragment`.stationViewModel()
                stationViewModel.languageFilterData.j(null)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.j(emptyList())
                stationViewModel.loadStations(replace = false)
            } else {
                val stationViewModel = `fragment`.stationViewModel()
                // The index is cast to Int and the entry to LanguageInfo. An items list of another
                // type throws ClassCastException.
                stationViewModel.languageFilterData.j(items[`state`.`element` as Int] as LanguageInfo)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.j(emptyList())
                stationViewModel.loadStations(replace = false)
            }
            1 -> if (`state`.`element` == null) {
                val stationViewModel = `fragment`.stationViewModel()
                stationViewModel.tagFilterData.j(null)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.j(emptyList())
                stationViewModel.loadStations(replace = false)
            } else {
                // Choosing a tag goes through filterByTag instead of the inline reset steps.
                `fragment`.stationViewModel().filterByTag(items[`state`.`element` as Int] as TagInfo)
            }
            2 -> if (`state`.`element` == null) {
                val stationViewModel = `fragment`.stationViewModel()
                stationViewModel.countryFilterData.j(null)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.j(emptyList())
                stationViewModel.loadStations(replace = false)
            } else {
                val stationViewModel = `fragment`.stationViewModel()
                stationViewModel.countryFilterData.j(items[`state`.`element` as Int] as CountryInfo)
                stationViewModel.pageOffset = 0
                stationViewModel.stationsData.j(emptyList())
                stationViewModel.loadStations(replace = false)
            }
            else -> if (`state`.`element` == null) {
                // With no selection, the last action reloads the current results rather than
                // clearing text.
                `fragment`.stationViewModel().reloadCurrent()
            } else {
                `fragment`.stationViewModel().setSearchText(items[`state`.`element` as Int] as String)
            }
        }
    }
}
