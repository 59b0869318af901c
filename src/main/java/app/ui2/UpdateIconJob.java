/*
 * Coroutine body that sets and reveals the player's like button. If the fragment's view is ready,
 * it shows the filled heart when a station was passed and the outline heart when it was null, then
 * makes the button visible. A null button is skipped at each step. The constructor takes the
 * station before the fragment, and create() keeps that order.
 */
package app.ui2;

import android.view.View;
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

public final class UpdateIconJob extends SuspendLambda implements Function2<Object, Object, Object>
{
	public final PlayerFragment fragment;
	public final RadioStation station;
	
	public UpdateIconJob(RadioStation station, PlayerFragment fragment, Continuation unused)
	{
		super(2, unused);
		
		this.fragment = fragment;
		this.station = station;
	}

    @NonNull
    @Override
    public final Continuation create(Object value, @NonNull Continuation continuation)
	{
        return new UpdateIconJob(this.station, this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object objCoroutineScope, Object objContinuation)
	{
        CoroutineScope coroutineScope = (CoroutineScope)objCoroutineScope;
        Continuation continuation = (Continuation)objContinuation;
        return ((UpdateIconJob)create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NonNull Object value)
	{
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value before touching the fragment.
        ResultKt.throwOnFailure(value);
        if(!(fragment.viewReady))
		{
            return Unit.INSTANCE;
        }
        // The icon depends only on whether a station is present, not on its liked flag, so any
        // non-null station shows the filled heart.
        boolean hasStation = (this.station != null);
        MaterialButton materialButton = fragment.likeButton;
        if(materialButton != null)
		{
            materialButton.setIconResource((hasStation ? R.drawable.ic_heart : R.drawable.ic_heart_outline));
        }
        // The field is read again, so visibility is set whenever the button exists at this point,
        // even if the icon step was skipped.
        materialButton = fragment.likeButton;
        if(materialButton != null)
		{
            materialButton.setVisibility(View.VISIBLE);
        }
        return Unit.INSTANCE;
    }
}
