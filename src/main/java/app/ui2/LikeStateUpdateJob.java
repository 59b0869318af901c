/*
 * Coroutine body that applies a looked-up like state to the player screen and to the stored
 * favorites. If the fragment's view is ready, it sets the view model's liked flag and the like
 * button from the LookupResult, then sets the heart icon directly. After that it passes the result
 * to FavoriteHelper twice: applyLikeResult gets the result alone, and syncLikeResult also gets the
 * station's name. create() and invoke() build and run a fresh instance per call with the same
 * fragment, result and station.
 */
package app.ui2;

import com.opensource.i2pradio.R;
import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.opensource.i2pradio.data.RadioStation;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class LikeStateUpdateJob extends SuspendLambda implements Function2<Object, Object, Object>
{
	public final PlayerFragment fragment;
	public final LookupResult update;
	public final RadioStation station;
	
	public LikeStateUpdateJob(PlayerFragment fragment, LookupResult update,
							  RadioStation station, Continuation unused)
	{
		// Arity 2 matches Function2's scope and continuation parameters.
		super(2, unused);
		
		this.fragment = fragment;
		this.update = update;
		this.station = station;
	}

    @NonNull
    @Override
    public final Continuation create(Object value, @NonNull Continuation continuation)
	{
        return new LikeStateUpdateJob(this.fragment, this.update, this.station, continuation);
    }

    @Override
    public final Object invoke(Object objCoroutineScope, Object objContinuation)
	{
        CoroutineScope coroutineScope = (CoroutineScope)objCoroutineScope;
        Continuation continuation = (Continuation)objContinuation;
        return ((LikeStateUpdateJob)create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NonNull Object value)
	{
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(value);
        if(!this.fragment.viewReady)
		{
            return Unit.INSTANCE;
        }
        RadioViewModel radioViewModel = this.fragment.getViewModel();
        LookupResult lookupResult = this.update;
        radioViewModel.setStationLiked(lookupResult.isLiked);
        boolean isLiked = lookupResult.isLiked;
        this.fragment.updateLikeButton(isLiked);
        MaterialButton materialButton = this.fragment.likeButton;
        if(materialButton != null)
		{
            // Filled heart when liked and outline otherwise; a null button is left alone.
            materialButton.setIconResource(isLiked ? R.drawable.ic_heart : R.drawable.ic_heart_outline);
        }
        FavoriteHelper.applyLikeResult(this.fragment.requireContext(), lookupResult);
        // station must be non-null, since its name is read without a check.
        FavoriteHelper.syncLikeResult(this.fragment.requireContext(), this.station.getName(),
									  this.update);
        return Unit.INSTANCE;
    }
}
