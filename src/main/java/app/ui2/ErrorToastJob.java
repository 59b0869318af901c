package app.ui2;

import android.widget.Toast;

import androidx.annotation.NonNull;

import app.image.AbstractCompatHelper;
import app.radio.db.CoroutineScope;
import coroutines.Continuation;
import functions.CoroutineBlock;
import intrinsics.CoroutineSingletons;
import lambdas.SuspendLambda;
import lang.Unit;
import support.AppLog;

/**
 * Shows the error's message in a long toast, while the host is attached and toasts are not turned
 * off.
 */
public final class ErrorToastJob extends SuspendLambda implements CoroutineBlock
{
	public final SettingsFragment host;
	public final Exception error;
	
	public ErrorToastJob(SettingsFragment host, Exception error, Continuation unused)
	{
		super(2, unused);
		this.host = host;
		this.error = error;
	}
	
    @NonNull
    @Override
    public final Continuation create(Object value, @NonNull Continuation continuation)
	{
        return new ErrorToastJob(this.host, this.error, continuation);
    }

    @Override
    public final Object invoke(Object objCoroutineScope, Object objContinuation)
	{
        CoroutineScope coroutineScope = (CoroutineScope)objCoroutineScope;
        Continuation continuation = (Continuation)objContinuation;
        return ((ErrorToastJob)create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NonNull Object value)
	{
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        AbstractCompatHelper.throwFailure(value);
        // When the host is detached nothing is shown and the error is dropped.
        if(!(host.isAttached()))
		{
            return Unit.INSTANCE;
        }
        String msgFilePrefName = "toast_messages_disabled";
        // Reads the same toast preference as the player jobs. The default false means the toast is
        // shown when the key is unset.
        if(!(AppLog.readBooleanPref(host, "DeutsiaRadioPrefs", 0, msgFilePrefName, false)))
		{
            // getMessage() can be null and is passed to formatting unchanged. Duration 1 is
            // Toast.LENGTH_LONG.
            Toast.makeText(this.host.requireContext(), this.host.formatString(new Object[] { this.error.getMessage() }, 2131820919), 1).show();
        }
        return Unit.INSTANCE;
    }
}
