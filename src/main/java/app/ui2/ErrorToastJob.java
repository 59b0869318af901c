/*
 * Shows an import-error toast on a settings screen, holding the host fragment and the exception
 * until run() is called.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import settings.SettingsFragment;
import android.widget.Toast;

import app.util.SettingsHelpers;

public final class ErrorToastJob
{
	public final SettingsFragment host;
	public final Exception error;
	
	public ErrorToastJob(SettingsFragment host, Exception error)
	{
		this.host = host;
		this.error = error;
	}

    public final void run()
	{
        // requireContext() and getString() below need an attached fragment, so a detached host
        // gets no toast.
        if(!(host.isAdded()))
		{
            return;
        }
        String msgFilePrefName = "toast_messages_disabled";
        if(!(SettingsHelpers.getBooleanPref(host, "DeutsiaRadioPrefs", Context.MODE_PRIVATE, msgFilePrefName, false)))
		{
            // getMessage() can be null and is passed to formatting unchanged.
            Toast.makeText(this.host.requireContext(), this.host.getString(R.string.import_error, this.error.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
