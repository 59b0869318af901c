/*
 * A callback with two behaviors chosen by the action code: 0 builds an ItemTouchHelper around a
 * StationReorderCallback for the fragment, and any other code reloads the fragment and returns
 * Unit.
 */
package app.ui2;

import androidx.annotation.NonNull;

import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FragmentSetupAction implements Function0 
{
	public final int action;
	public final FavoritesFragment fragment;
	
	public FragmentSetupAction(FavoritesFragment fragment, int action) 
	{
    	this.action = action;
    	this.fragment = fragment;
	}

	@NonNull
    @Override
    public final Object invoke()
	{
		switch(action)
		{
			case 0:
			{
				return new ItemTouchHelper(new StationReorderCallback(fragment));
			}
			default:
			{
				fragment.reload();
				return Unit.INSTANCE;
			}
		}
    }
}
