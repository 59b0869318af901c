/*
 * Builds the equalizer sheet's controls from the manager's equalizer and stored settings, then
 * hands user changes to listener objects that receive this fragment. Band bars use an offset
 * scale: progress 0 is the lowest band level. A level maps to progress by subtracting minLevel and
 * back again by adding it. syncUi wraps moves made by the code in the updatingUi flag. Before
 * onCreateView the bars are null, so updating them does nothing.
 */
package app.ui2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.SeekBar
import app.audio.EqualizerManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.slider.Slider
import com.opensource.i2pradio.R

/**
 * The equalizer sheet ("EqualizerBottomSheet") over one EqualizerManager: five band bars, the
 * preset dropdown (entry 0 is the header, presets start at 1), bass boost and virtualizer. Each
 * control's listener writes the level through the manager, which keeps it in the preferences.
 */
class EqualizerFragment(val equalizerManager: EqualizerManager) : BottomSheetDialogFragment() {

    /** True while the sheet moves its own bars, so the band listener leaves the preset label alone. */
    var updatingUi = false
    /**
     * Set in onCreateView; reading these earlier throws UninitializedPropertyAccessException.
     */
    lateinit var presetDropdown: AutoCompleteTextView
    lateinit var bassBoostSlider: Slider
    lateinit var surroundSoundSlider: Slider
    private val bandBars = arrayOfNulls<SeekBar>(5)
    /**
     * Matches the fallback used when no range is available. onCreateView overwrites it with the
     * real lower bound.
     */
    private var minLevel = -1500

    /**
     * Both names return the constructor's manager; neither holds a separate instance.
     */
    val manager: EqualizerManager get() = equalizerManager
    @JvmField val audioEffects: EqualizerManager = equalizerManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_equalizer, container, false)
        // A missing equalizer and a throwing range query both fall back to -1500 to 1500.
        val range = try { equalizerManager.equalizer?.bandLevelRange } catch (e: Exception) { null }
        minLevel = range?.get(0)?.toInt() ?: -1500
        val maxLevel = range?.get(1)?.toInt() ?: 1500
        val ids = intArrayOf(R.id.band0, R.id.band1, R.id.band2, R.id.band3, R.id.band4)
        for (i in 0 until 5) {
            val bar = view.findViewById<SeekBar>(ids[i])
            // Bars start at 0, so max spans the whole range; for example, -1500 to 1500 gives
            // 3000. minLevel and the band index go to the listener, so progress can be turned back
            // into a level.
            bar.max = maxLevel - minLevel
            bar.setOnSeekBarChangeListener(BandSeekBarListener(this, minLevel, i))
            bandBars[i] = bar
        }
        presetDropdown = view.findViewById(R.id.presetDropdown)
        // Entry 0 is the custom label, so a dropdown position is one more than the preset index.
        val items = listOf(getString(R.string.preset_custom)) + equalizerManager.presetNames
        presetDropdown.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items))
        presetDropdown.onItemClickListener = EqualizerPresetClickListener(this)
        // -1 (nothing stored) or any index outside presetNames shows the custom label.
        val preset = equalizerManager.context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getInt("equalizer_preset", -1)
        presetDropdown.setText(equalizerManager.presetNames.getOrNull(preset) ?: getString(R.string.preset_custom), false)

        val prefs = equalizerManager.context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)
        bassBoostSlider = view.findViewById(R.id.bassBoostSlider)
        // Stored strengths are clamped to 0..1000, so an out-of-range stored value never reaches
        // the slider.
        bassBoostSlider.value = prefs.getInt("bass_boost_strength", 0).coerceIn(0, 1000).toFloat()
        // When the manager reports the effect unavailable, the slider is disabled but still shows
        // the stored value.
        bassBoostSlider.isEnabled = equalizerManager.bassBoostAvailable
        // SliderChangeListener kind 0 serves bass boost and kind 1 the virtualizer.
        bassBoostSlider.addOnChangeListener(SliderChangeListener(0, this))
        surroundSoundSlider = view.findViewById(R.id.surroundSoundSlider)
        surroundSoundSlider.value = prefs.getInt("virtualizer_strength", 0).coerceIn(0, 1000).toFloat()
        surroundSoundSlider.isEnabled = equalizerManager.virtualizerAvailable
        surroundSoundSlider.addOnChangeListener(SliderChangeListener(1, this))
        // Runs after all listeners are attached, inside the updatingUi flag, so placing the bars
        // here leaves the preset label unchanged.
        syncUi()
        return view
    }

    /** Puts the bars at the manager's stored band levels. */
    fun updateBandSliders() {
        // Progress is the level minus minLevel; a level of 300 with minLevel -1500 gives 1800.
        // Indexes 0 to 4 of bandLevels are read.
        for (i in 0 until 5) bandBars[i]?.progress = equalizerManager.bandLevels[i] - minLevel
    }

    fun syncUi() {
        updatingUi = true
        updateBandSliders()
        updatingUi = false
    }
}
