/*
 * Handles taps on the favorites screen's action controls, picking the behavior from the integer
 * code fixed at construction. Codes 0 and 1 open an empty StationEditDialogFragment whose save
 * callback is FragmentSetupAction with code 1, which reloads the fragment. Code 2 opens a
 * sort-order chooser whose choices go to FavoritesDialogClickHandler, and any other code launches
 * the genre dialog in a coroutine.
 */
package app.ui2;

import com.opensource.i2pradio.R;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ActionClickListener implements View.OnClickListener 
{
	/**
	 * Selects the branch in onClick; every value other than 0, 1 and 2 reaches the genre dialog.
	 */
	public final int action;
	public final FavoritesFragment fragment;
	
	public ActionClickListener(FavoritesFragment fragment, int action) 
	{
    	this.action = action;
    	this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) 
	{
    	switch (action) 
		{
        	case 0: {
            	// Opens the add/edit dialog without a station
            	StationEditDialogFragment dialog = new StationEditDialogFragment();
            	dialog.setArguments(new Bundle());
            	dialog.onSaveListener = new FragmentSetupAction(fragment, 1);
            	dialog.show(fragment.getParentFragmentManager(), "AddEditRadioDialog");
				break;
        	}
        	case 1: {
            	StationEditDialogFragment dialog = new StationEditDialogFragment();
            	dialog.setArguments(new Bundle());
            	dialog.onSaveListener = new FragmentSetupAction(fragment, 1);
            	dialog.show(fragment.getParentFragmentManager(), "AddEditRadioDialog");
				break;
        	}
        	case 2: {
            	// Single-choice dialog with the current sort order checked
            	String[] options = { fragment.getString(R.string.sort_default), fragment.getString(R.string.sort_name),
					fragment.getString(R.string.sort_recent), fragment.getString(R.string.sort_liked),
					fragment.getString(R.string.sort_genre), fragment.getString(R.string.sort_custom) };
            	// The ordinal is used as the index into options, so the array must keep the same
            	// order as the sort-order enum constants; for example, ordinal 1 checks the
            	// sort_name row.
            	int checkedItem = fragment.sortOrder.ordinal();
            	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
            	String title = fragment.getString(R.string.sort_by);
            	builder.setTitle(title);
            	builder.setSingleChoiceItems(options, checkedItem, new FavoritesDialogClickHandler(fragment, 1));
            	builder.show();
				break;
        	}
        	default: {
            	// The job runs on the main dispatcher in the fragment's lifecycle scope, so it is
            	// cancelled with that lifecycle; showGenreDialog receives the coroutine's
            	// continuation.
            	BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.fragment), 
					Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> GenreDialogCoroutineKt.showGenreDialog(this.fragment, continuation));
				break;
			}
    	}
	}
}
