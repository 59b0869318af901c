/*
 * Shows a focusable popup of station options for a favorites list, placed over the given anchor
 * view. Each option gets a PopupMenuClickListener that holds the popup, the fragment and the
 * station. Delete, move up and move down are told apart by the last argument, and share uses a
 * separate constructor.
 */
package app.ui2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.data.radio.SortOrder
import com.opensource.i2pradio.R
import com.opensource.i2pradio.data.RadioStation

/**
 * StationPopupMenu — shows the options popup for a station next to its anchor view.
 * Moving is offered only in custom order without filter or search.
 */
class StationPopupMenu(val fragment: FavoritesFragment) : Function2<RadioStation, View, Unit> {

    override fun invoke(station: RadioStation, anchor: View) {
        val popupView = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.popup_station_options, null)
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            elevation = 8f
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val optionDelete = popupView.findViewById<View>(R.id.option_delete)
        optionDelete.setOnClickListener(PopupMenuClickListener(popupWindow, fragment, station, 3))

        // Move up and move down are shown only with CUSTOM sort, no genre filter and an empty
        // search query; their listeners are set either way, but the views stay gone otherwise.
        val canMove = fragment.sortOrder == SortOrder.CUSTOM && fragment.genreFilter == null && fragment.searchQuery.isEmpty()
        val optionMoveUp = popupView.findViewById<View>(R.id.option_move_up)
        val optionMoveDown = popupView.findViewById<View>(R.id.option_move_down)

        optionMoveUp.visibility = if (canMove) View.VISIBLE else View.GONE
        optionMoveDown.visibility = if (canMove) View.VISIBLE else View.GONE

        optionMoveUp.setOnClickListener(PopupMenuClickListener(popupWindow, fragment, station, 1))
        optionMoveDown.setOnClickListener(PopupMenuClickListener(popupWindow, fragment, station, 2))

        val optionShare = popupView.findViewById<View>(R.id.option_share)
        optionShare.setOnClickListener(PopupMenuClickListener(popupWindow, station, fragment))

        // The negative y offset equal to the anchor's height lines the popup's top up with the
        // anchor's top instead of placing it below.
        popupWindow.showAsDropDown(anchor, 0, -anchor.height)
    }
}
