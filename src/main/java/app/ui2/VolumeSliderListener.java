package app.ui2;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.opensource.i2pradio.R;
import com.opensource.i2pradio.RadioService;

import com.google.android.material.slider.BaseOnChangeListener;

/**
 * Listens for changes on the player's volume {@link Slider}.
 * <p>When the user adjusts the slider, the listener updates the volume level of the media
 * playback via {@link RadioService#setVolume(float)} when connected and sets the
 * appropriate volume icon on the specified {@link ImageView}.  The slider value is divided
 * by 100 to get the volume level passed to the service.</p>
 */
public final class VolumeSliderListener implements Slider.OnChangeListener
{
	/**
	 * Reference to the owning fragment used to access the {@link RadioService} and
	 * associated state.
	 */
	public final PlayerFragment fragment;
	/**
	 * The {@link ImageView} that displays the current volume level icon.  The icon
	 * is updated whenever the user changes the volume.
	 */
	public final ImageView volumeIcon;

	/**
	 * Creates a new listener.
	 *
	 * @param fragment   the hosting {@link PlayerFragment}
	 * @param volumeIcon the icon view to update when volume changes
	 */
	public VolumeSliderListener(@NonNull final PlayerFragment fragment, @NonNull final ImageView volumeIcon)
	{
		this.fragment = fragment;
		this.volumeIcon = volumeIcon;
	}

	/**
	 * Handles a change in the slider value.  Only user‑driven changes are processed.
	 * The method forwards the volume to the service if available, sets the mute
	 * flag when the volume is zero and updates both the volume icon on the fragment
	 * and the icon held by this listener.
	 *
	 * @param slider   the slider whose value changed
	 * @param value    the new slider value
	 * @param fromUser {@code true} if the change originated from user interaction
	 */
	@Override
	public final void onValueChange(@NonNull final Slider slider, final float value, 
									final boolean fromUser)
	{
		// Only user changes are handled, so setting the slider value from code never reaches the
		// service, the mute flag or either icon.
		if(fromUser)
		{
			// Linear scaling from slider units: 75 becomes 0.75 and 0.5 becomes 0.005.
			float volume = value / 100f;
			// The mute flag and both icons are still updated when no service is connected.
			if(fragment.radioService != null)
			{
				fragment.radioService.setVolume(volume);
			}
			// Only an exact zero mutes, so 0.5 (0.005 after scaling) stays unmuted. The flag is
			// set before the fragment refreshes its own icon.
			fragment.muted = (volume == 0f);
			fragment.updateVolumeIcon();
			int muteIcon = (volume == 0f) ? R.drawable.ic_volume_off : R.drawable.ic_volume_up;
			volumeIcon.setImageResource(muteIcon);
		}
	}
}
