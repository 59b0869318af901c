/*
 * Handles long clicks for a player fragment in one of two ways, chosen by mode. Mode 0 copies the
 * current stream URL and/or title to the clipboard. Any other mode builds a bottom-sheet volume
 * dialog in code. In that dialog, a rotated slider drives playback through VolumeSliderListener
 * and updates a percentage label through SliderChangeListener. The fragment's dialog field is
 * shared state: any earlier dialog is dismissed before the new one is stored there.
 */
package app.ui2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.color.MaterialColors
import com.google.android.material.slider.Slider
import com.opensource.i2pradio.R

class NowPlayingLongClick(private val host: PlayerFragment, private val mode: Int) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        when (mode) {
            0 -> {
                val url = if (!host.lastUrl.isNullOrBlank()) host.lastUrl else null
                val title = if (!host.lastTitle.isNullOrBlank()) host.lastTitle else null
                // URL "U" and title "T" give "U - T"; only one of them gives that one; with
                // neither, it falls back to the metadata view's text, then to an empty string.
                val text = if (url != null && title != null) url + " - " + title else title ?: url ?: host.metadataText.getText()?.toString() ?: ""
                // Returning false on blank text leaves the long click unconsumed, so nothing is
                // copied and no toast appears.
                if (text.isNotBlank()) {
                    (host.requireContext().getSystemService("clipboard") as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Now Playing", text))
                    Toast.makeText(host.requireContext(), host.getString(R.string.nowplaying_copied), Toast.LENGTH_SHORT).show()
                    return true
                }
                return false
            }
            else -> {
                // Dismisses whatever dialog the host currently tracks, so the field below only
                // ever refers to the one now shown.
                host.dialog?.dismiss()
                val volumeDialog = BottomSheetDialog(host.requireContext())
                // Player volume is on a 0..1 scale; when the service or player is null the dialog
                // starts at full volume.
                val volume: Float = host.radioService?.player?.volume ?: 1.0f
                val layout = LinearLayout(host.requireContext())
                layout.orientation = LinearLayout.VERTICAL
                layout.gravity = Gravity.CENTER_HORIZONTAL
                layout.setPadding(48, 32, 48, 48)
                val titleView = TextView(host.requireContext())
                titleView.text = host.getString(R.string.now_playing_volume)
                titleView.textSize = 20.0f
                titleView.setTextColor(MaterialColors.getColor(titleView, R.attr.itemTextColor))
                titleView.gravity = Gravity.CENTER
                layout.addView(titleView)
                val hintView = TextView(host.requireContext())
                hintView.text = host.getString(R.string.now_playing_volume_hint)
                hintView.textSize = 12.0f
                hintView.setTextColor(MaterialColors.getColor(hintView, R.attr.itemTextSecondary))
                hintView.gravity = Gravity.CENTER
                hintView.alpha = 0.7f
                val hintParams = LinearLayout.LayoutParams(-2, -2)
                hintParams.topMargin = 4
                hintView.layoutParams = hintParams
                layout.addView(hintView)
                val volumeIcon = ImageView(host.requireContext())
                // The icon is picked once from the starting volume; VolumeSliderListener is handed
                // this view for later changes.
                volumeIcon.setImageResource(if (volume == 0.0f) R.drawable.ic_volume_off else R.drawable.ic_volume_on)
                volumeIcon.imageTintList = ColorStateList.valueOf(MaterialColors.getColor(volumeIcon, R.attr.itemTextSecondary))
                val iconParams = LinearLayout.LayoutParams(64, 64)
                iconParams.topMargin = 24
                iconParams.bottomMargin = 16
                volumeIcon.layoutParams = iconParams
                layout.addView(volumeIcon)
                val sliderContainer = FrameLayout(host.requireContext())
                // The 350-pixel height matches the slider's 350-pixel width, giving the slider
                // room once rotated upright.
                sliderContainer.layoutParams = LinearLayout.LayoutParams(-2, 350)
                val slider = Slider(host.requireContext(), null)
                slider.valueFrom = 0.0f
                slider.valueTo = 100.0f
                // The slider works in percent, so a volume of 0.35 becomes 35.
                slider.value = volume * 100.0f
                slider.setStepSize(1.0f)
                // Rotating by 270 degrees stands the slider vertically, with its low end at the
                // bottom.
                slider.rotation = 270.0f
                val sliderParams = FrameLayout.LayoutParams(350, -2)
                sliderParams.gravity = Gravity.CENTER
                slider.layoutParams = sliderParams
                slider.addOnChangeListener(VolumeSliderListener(host, volumeIcon))
                sliderContainer.addView(slider)
                layout.addView(sliderContainer)
                val percentView = TextView(host.requireContext())
                // The conversion truncates rather than rounds, so a volume of 0.357 shows as
                // "35%".
                percentView.text = ((volume * 100).toInt().toString()) + "%"
                percentView.textSize = 16.0f
                percentView.setTextColor(MaterialColors.getColor(percentView, R.attr.itemTextSecondary))
                percentView.gravity = Gravity.CENTER
                val percentParams = LinearLayout.LayoutParams(-2, -2)
                percentParams.topMargin = 8
                percentView.layoutParams = percentParams
                layout.addView(percentView)
                // A second listener on the same slider keeps the percentage label in step with it.
                slider.addOnChangeListener(SliderChangeListener(2, percentView))
                volumeDialog.setContentView(layout)
                // Stored so the next long click, or other host code, can dismiss this dialog.
                host.dialog = volumeDialog
                volumeDialog.show()
                return true
            }
        }
    }
}
