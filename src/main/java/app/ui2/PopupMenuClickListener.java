/*
 * Handles one entry of a station's popup menu on the favorites screen. Each branch first dismisses
 * the popup and then edits, moves or deletes the station through the fragment, as the action code
 * selects. The three-argument constructor fixes the code at 0, the edit entry.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;


import com.opensource.i2pradio.data.RadioStation;



public final class PopupMenuClickListener implements View.OnClickListener 
{
	public final int action;
	public final PopupWindow popup;
	public final RadioStation station;
	public final FavoritesFragment fragment;
	
	public PopupMenuClickListener(PopupWindow popup, RadioStation station, FavoritesFragment fragment) 
	{
    	this.action = 0;
    	this.popup = popup;
    	this.station = station;
		this.fragment = fragment;
	}
	
	public PopupMenuClickListener(PopupWindow popup, FavoritesFragment fragment, RadioStation station, 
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
        	case 0:
        	{
            	popup.dismiss();
            	StationEditDialogFragment dialog = new StationEditDialogFragment();
            	Bundle args = new Bundle();
            	// Without a station no station_id is put, so the dialog gets the same empty
            	// arguments that ActionClickListener passes.
            	if(station != null)
				{
                	args.putLong("station_id", station.getId());
            	}
            	dialog.setArguments(args);
            	dialog.onSaveListener = new FragmentSetupAction(fragment, 1);
            	dialog.show(fragment.getParentFragmentManager(),
					"AddEditRadioDialog");
            	break;
        	}
        	case 1:
			{
            	popup.dismiss();
            	// Case 1 passes offset -1 and case 2 passes +1; moveStation decides how the offset
            	// moves the station.
            	fragment.moveStation(station, -1);
            	break;
        	}
        	case 2:
			{
            	popup.dismiss();
            	fragment.moveStation(station, 1);
            	break;
        	}
        	// Any action other than 0, 1 and 2 deletes the station.
        	default:
			{
            	popup.dismiss();
            	fragment.deleteStation(station);
            	break;
			}
    	}
	}
}
