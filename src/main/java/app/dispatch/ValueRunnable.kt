/*
 * Carries an int value, an action id and a target so that a single Runnable class can apply the
 * value later, most often a drawable resource id for a button icon. run() casts the target to the
 * type the id calls for, so each id must be paired with a matching target. Any id not listed sets
 * the state of a side sheet.
 */
package app.dispatch

import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.ui2.MiniPlayerView
import app.ui2.PlayerFragment
import com.google.android.material.sidesheet.SideSheetBehavior

private const val VALUE_TYPEFACE_CALLBACK_FAILURE = 0

private const val VALUE_MINI_PLAYER_VIEW_SET_BUTTON_ICON = 1

private const val VALUE_PLAYER_FRAGMENT_SET_PLAY_PAUSE_BUTTON_ICON = 2

/** Applies an integer [value] to [target] in the way selected by [actionId]. */
class ValueRunnable(
    private val value: Int,
    private val actionId: Int,
    private val target: Any?,
) : Runnable {
    override fun run() {
        when (actionId) {
            // In this branch the value is the failure reason handed to the font callback.
            VALUE_TYPEFACE_CALLBACK_FAILURE -> (target as ResourcesCompat.FontCallback).onFontRetrievalFailed(value)

            VALUE_MINI_PLAYER_VIEW_SET_BUTTON_ICON -> (target as MiniPlayerView).let {
                it.iconButton.setIconResource(value)
                // The icon is set first and then the button fades to full opacity over 100 ms,
                // which assumes an earlier step lowered its alpha.
                it.iconButton.animate().alpha(1F).setDuration(100).start()
            }

            VALUE_PLAYER_FRAGMENT_SET_PLAY_PAUSE_BUTTON_ICON -> (target as PlayerFragment).let {
                it.playPauseButton.setImageResource(value)
                it.playPauseButton.animate().alpha(1F).setDuration(100).start()
            }

            else -> ((target as SideSheetBehavior<*>)).let {
                // The value must be a state constant that the side sheet accepts.
                it.state = value
            }
        }
    }
}
