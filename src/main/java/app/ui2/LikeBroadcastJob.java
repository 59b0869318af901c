/*
 * Coroutine body that applies a station's like state to the player screen and tells the rest of
 * the app about it. If the fragment's view is ready, it pushes the liked flag into the view model
 * and the like button. It then sends a local broadcast with the flag, station id and Radio Browser
 * UUID, and shows a liked or unliked toast unless toasts are turned off. create() copies the
 * captured fragment and stations into a fresh instance, and invoke() runs that instance with Unit.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.opensource.i2pradio.data.RadioStation;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class LikeBroadcastJob extends SuspendLambda implements Function2<Object, Object, Object>
{
	public final PlayerFragment fragment;
	public final RadioStation station;
	public final RadioStation currentStation;
	
	public LikeBroadcastJob(PlayerFragment fragment, RadioStation station, 
							RadioStation currentStation, Continuation unused)
	{
		// Arity 2 matches Function2: the coroutine scope and the continuation.
		super(2, unused);
		
		this.fragment = fragment;
		this.station = station;
		this.currentStation = currentStation;
	}

    @NonNull
    @Override
    public final Continuation create(Object value, @NonNull Continuation continuation)
	{
        return new LikeBroadcastJob(this.fragment, this.station, this.currentStation, continuation);
    }

    @Override
    public final Object invoke(Object objCoroutineScope, Object objContinuation)
	{
        CoroutineScope coroutineScope = (CoroutineScope)objCoroutineScope;
        Continuation continuation = (Continuation)objContinuation;
        // Each call runs a new instance from create(), so the captured references are shared but
        // the coroutine state is not.
        return ((LikeBroadcastJob)create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NonNull Object value)
	{
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value holds a failure; the body has no suspension points, so it
        // runs to the end in one pass.
        ResultKt.throwOnFailure(value);
        if(!this.fragment.viewReady)
		{
            return Unit.INSTANCE;
        }
        RadioStation radioStation = this.station;
        // A null station skips the view model, button, broadcast and toast; the job still
        // completes with Unit.
        if(radioStation != null)
		{
            RadioViewModel radioViewModel = this.fragment.getViewModel();
            boolean isLiked = radioStation.isLiked();
            radioViewModel.setStationLiked(isLiked);
            this.fragment.updateLikeButton(isLiked);
            // The id, liked flag and UUID come from station, but the toast name comes from
            // currentStation. The two objects can differ.
            Intent broadcastIntent = new Intent("com.opensource.i2pradio.LIKE_STATE_CHANGED");
            broadcastIntent.putExtra("is_liked", isLiked);
            broadcastIntent.putExtra("station_id", radioStation.getId());
            broadcastIntent.putExtra("radio_browser_uuid", radioStation.getRadioBrowserUuid());
            // LocalBroadcastManager delivers only to receivers registered within this app's
            // process.
            LocalBroadcastManager.getInstance(this.fragment.requireContext()).sendBroadcast(broadcastIntent);
            SharedPreferences sharedPreferences = this.fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE);
            boolean toastMessagesDisabled = sharedPreferences.getBoolean("toast_messages_disabled", false);
            if(!toastMessagesDisabled)
			{
                // currentStation must be non-null here whenever toasts are enabled, because its
                // name is read without a check.
                String message = currentStation.getName();
                if(isLiked)
				{
                    message = fragment.formatString(new Object[] { message }, R.string.station_liked);
                }
				else
				{
                    message = fragment.formatString(new Object[] { message }, R.string.station_unliked);
                }
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
        return Unit.INSTANCE;
    }
}
