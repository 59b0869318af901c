/*
 * Handles a user's drag on one equalizer band slider. It turns the slider progress into a band
 * level, stores and persists that level through the fragment's equalizerManager, and sends it to
 * the live equalizer. It then sets the preset dropdown to the custom entry. Changes made while
 * updatingUi is set are ignored, so sliders moved by the code itself are not written back.
 */
package app.ui2

import android.util.Log
import android.widget.SeekBar
import com.opensource.i2pradio.R

class BandSeekBarListener(val equalizerFragment: EqualizerFragment, val bandOffset: Int, val band: Int) : SeekBar.OnSeekBarChangeListener {

    override public fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val fragment = equalizerFragment
            if (!fragment.updatingUi) {
                // Progress starts at 0, so bandOffset shifts it into the level range; for example,
                // offset -1500 with progress 1500 gives level 0.
                val level = (bandOffset + progress).toShort()
                val bandIndex = band.toShort()

                val equalizerManager = fragment.equalizerManager
                // Only bands 0 to 4 are stored, but any other band still switches the dropdown to
                // custom.
                if (bandIndex >= 0 && bandIndex < 5) {
                    equalizerManager.bandLevels[bandIndex.toInt()] = level
                    equalizerManager.persistBands()
                    val equalizer = equalizerManager.equalizer
                    if (equalizer != null) {
                        // A failing setBandLevel is only logged, and the stored and persisted
                        // level stays as set.
                        try {
                            equalizer.setBandLevel(equalizerManager.bandIndices[bandIndex.toInt()].toShort(), level)
                        } catch (e: Exception) {
                            Log.e("EqualizerManager", "Failed to set band level", e)
                        }
                    }
                }
                // Passing false to setText changes the text without filtering the dropdown list.
                fragment.presetDropdown.setText(fragment.getString(R.string.preset_custom), false)
            }
        }
    }

    override public fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override public fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
