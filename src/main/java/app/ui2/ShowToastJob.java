/*
 * Coroutine body that shows a short toast saying there is no stream URL. It skips the toast if the
 * fragment's view is not ready or toasts are turned off in the DeutsiaRadioPrefs preferences.
 * create() builds a fresh instance holding the same fragment, and invoke() runs it with Unit. The
 * body never suspends, so it finishes within that one call.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import android.widget.Toast;

import androidx.annotation.NonNull;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class ShowToastJob extends SuspendLambda implements Function2<Object, Object, Object>
{
	public final PlayerFragment fragment;
	
	public ShowToastJob(PlayerFragment fragment, Continuation unused)
	{
		// Arity 2 matches Function2's scope and continuation parameters.
		super(2, unused);
		
		this.fragment = fragment;
	}

    @NonNull
    @Override
    public final Continuation create(Object value, @NonNull Continuation continuation)
	{
        return new ShowToastJob(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object objCoroutineScope, Object objContinuation)
	{
        CoroutineScope coroutineScope = (CoroutineScope)objCoroutineScope;
        Continuation continuation = (Continuation)objContinuation;
        return ((ShowToastJob)create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NonNull Object value)
	{
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value before any UI work is done.
        ResultKt.throwOnFailure(value);
        // Returns before requireContext() is reached when viewReady is false.
        if(!this.fragment.viewReady)
		{
            return Unit.INSTANCE;
        }
        // A missing preference counts as false, so the toast is shown.
        if(!(fragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).
			getBoolean("toast_messages_disabled", false)))
		{
            // The duration 0 is the value of Toast.LENGTH_SHORT.
            Toast.makeText(this.fragment.requireContext(), 
				this.fragment.getString(R.string.toast_no_stream_url), 0).show();
        }
        return Unit.INSTANCE;
    }
}
