package app.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.lifecycle.LifecycleOwnerKt;

import com.opensource.i2pradio.data.RadioStation;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class PopupMenuClickListener implements View.OnClickListener 
{
	public final int action;
	public final PopupWindow popup;
	public final RadioStation station;
	public final ActionModeFragment fragment;
	
	/**
	 * This constructor always uses action 0, the edit dialog.
	 */
	public PopupMenuClickListener(PopupWindow popup, RadioStation station, ActionModeFragment fragment) 
	{
    	this.action = 0;
    	this.popup = popup;
    	this.station = station;
		this.fragment = fragment;
	}
	
	public PopupMenuClickListener(PopupWindow popup, ActionModeFragment fragment, RadioStation station, 
		int action) 
	{
    	this.action = action;
    	this.popup = popup;
    	this.fragment = fragment;
		this.station = station;
	}

	@Override
	public final void onClick(View v) 
	{
    	switch(action)
		{
        	// Every branch dismisses the popup before acting on the station.
        	case 0:
        	{
            	popup.dismiss();
            	StationEditDialogFragment dialog = new StationEditDialogFragment();
            	Bundle args = new Bundle();
            	// Without a station no id is put in the bundle, so the dialog gets empty
            	// arguments.
            	if(station != null)
				{
                	args.putLong("station_id", station.id);
            	}
            	dialog.setArguments(args);
            	dialog.show(fragment.fragmentManager(),
					"AddEditRadioDialog");
            	break;
        	}
        	case 1:
			{
            	popup.dismiss();
            	// The station is passed on unchecked. -1 and 1 give the direction of the move.
            	fragment.moveStation(station, -1);
            	break;
        	}
        	case 2:
			{
            	popup.dismiss();
            	fragment.moveStation(station, 1);
            	break;
        	}
        	// Any action other than 0, 1 and 2 saves the station in the fragment's lifecycle scope
        	// on the IO scheduler.
        	default:
			{
            	popup.dismiss();
            	BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.fragment), 
					Dispatchers.getIO(), CoroutineStart.DEFAULT, new StationSaveCoroutine(this.fragment,
					station, null));
            	break;
			}
    	}
	}
}
