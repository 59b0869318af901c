/*
 * Wraps the platform Equalizer, BassBoost and Virtualizer for one audio session at a time.
 * bindSession releases any earlier effects, maps the five stored band slots onto the device's
 * bands, writes the saved levels and strengths, then enables the effects. Callers change
 * bandLevels, call apply to hear the change and persistBands to keep it, while the strength
 * setters save at once.
 */
package app.audio

import android.content.Context
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.util.Log

/**
 * Holds the audio effects (five-band equalizer, bass boost, virtualizer) of one audio session and
 * keeps their levels in the app preferences, so they are put back on every new session.
 */
class EqualizerManager(val context: Context) {
    var equalizer: Equalizer? = null
    var bassBoost: BassBoost? = null
    var virtualizer: Virtualizer? = null
    /**
     * Five levels in millibels; slot i is written to device band bandIndices[i]. The array is kept
     * across bindSession calls.
     */
    val bandLevels = ShortArray(5)
    val bandIndices = IntArray(5)
    var bandCount = 0
    var presetNames: List<String> = emptyList()
    var isActive = false
    val bassBoostAvailable: Boolean get() = bassBoost != null
    val virtualizerAvailable: Boolean get() = virtualizer != null

    private val prefs = context.getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE)

    init {
        // A missing key leaves every level at 0. Extra entries are ignored and non-numbers become
        // 0, so "100,-200,x" gives 100, -200, 0, 0, 0.
        prefs.getString("equalizer_band_levels", null)?.split(',')?.forEachIndexed { i, v ->
            if (i < 5) bandLevels[i] = v.toShortOrNull() ?: 0
        }
    }

    /** Attaches the effects to the player's audio session; false when the device refuses. */
    fun bindSession(sessionId: Int): Boolean {
        // Drops the previous session's effects so a rebind does not keep the old ones alive.
        release()
        return try {
            val eq = Equalizer(0, sessionId)
            equalizer = eq
            // getCenterFreq reports milliHertz, hence hz * 1000 in the mapping below. A tie keeps
            // the lower band. With fewer than five device bands, two slots can share one band, and
            // the later slot's level wins in apply.
            bandCount = eq.numberOfBands.toInt()
            // The five stored bands go to the device bands nearest 60 Hz, 230 Hz, 910 Hz, 3.6 kHz, 14 kHz.
            intArrayOf(60, 230, 910, 3600, 14000).forEachIndexed { i, hz ->
                bandIndices[i] = (0 until bandCount).minByOrNull { kotlin.math.abs(eq.getCenterFreq(it.toShort()) - hz * 1000) } ?: 0
            }
            presetNames = (0 until eq.numberOfPresets).map { eq.getPresetName(it.toShort()) }
            // Either optional effect may be missing on a device; its field then stays null and the
            // bind still succeeds.
            bassBoost = try { BassBoost(0, sessionId) } catch (e: Exception) { null }
            virtualizer = try { Virtualizer(0, sessionId) } catch (e: Exception) { null }
            apply()
            bassBoost?.setStrength(prefs.getInt("bass_boost_strength", 0).toShort())
            virtualizer?.setStrength(prefs.getInt("virtualizer_strength", 0).toShort())
            eq.enabled = true
            bassBoost?.enabled = true
            virtualizer?.enabled = true
            isActive = true
            true
        } catch (e: Exception) {
            // Any failure, such as the Equalizer constructor throwing, frees whatever was created
            // and leaves isActive false.
            Log.e("EqualizerManager", "Failed to bind audio session $sessionId", e)
            release()
            false
        }
    }

    /** Effects on the global output mix (session 0), for when no player session is known. */
    fun activate() {
        bindSession(0)
    }

    /** Writes the stored band levels to the equalizer. */
    fun apply() {
        val eq = equalizer ?: return
        for (i in 0 until 5) {
            // A band that fails is logged, and the remaining bands are still written.
            try { eq.setBandLevel(bandIndices[i].toShort(), bandLevels[i]) } catch (e: Exception) {
                Log.e("EqualizerManager", "Failed to set band level", e)
            }
        }
    }

    fun persistBands() {
        // Only saves the levels; it does not call apply, and the strengths are saved by their own
        // setters.
        prefs.edit().putString("equalizer_band_levels", bandLevels.joinToString(",")).apply()
    }

    fun setBassBoostStrength(strength: Short) {
        bassBoost?.setStrength(strength)
        // The strength is saved even when the effect is missing, so a later session that has the
        // effect gets the value.
        prefs.edit().putInt("bass_boost_strength", strength.toInt()).apply()
    }

    fun setVirtualizerStrength(strength: Short) {
        virtualizer?.setStrength(strength)
        prefs.edit().putInt("virtualizer_strength", strength.toInt()).apply()
    }

    /** The equalizer sheet's names for the two strength effects: primary is bass boost, secondary the virtualizer. */
    fun setPrimaryStrength(strength: Short) = setBassBoostStrength(strength)
    fun setSecondaryStrength(strength: Short) = setVirtualizerStrength(strength)

    fun release() {
        equalizer?.release(); bassBoost?.release(); virtualizer?.release()
        equalizer = null; bassBoost = null; virtualizer = null
        isActive = false
    }
}

