/*
 * Coroutine body that runs after stations selected in FavoritesFragment have been deleted. It
 * shows a toast reporting how many were deleted, unless toasts are turned off, then finishes the
 * fragment's action mode if one is open. create copies the fragment and the list into a fresh
 * instance for each run, and invoke runs that instance at once. The body never suspends.
 */
package app.ui2;

import android.content.Context;
import com.opensource.i2pradio.R;
import android.view.ActionMode;
import android.widget.Toast;

import java.util.List;

public final class SelectionFinishedJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final FavoritesFragment fragment;
    public final List items;

    public SelectionFinishedJob(FavoritesFragment favoritesFragment, List list, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.fragment = favoritesFragment;
        this.items = list;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation continuation) {
        return new SelectionFinishedJob(this.fragment, this.items, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SelectionFinishedJob) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows any failure passed in before doing any UI work.
        kotlin.ResultKt.throwOnFailure(result);
        FavoritesFragment favoritesFragment = this.fragment;
        if (!favoritesFragment.requireContext().getSharedPreferences("DeutsiaRadioPrefs", Context.MODE_PRIVATE).getBoolean("toast_messages_disabled", false)) {
            // Uses the plural string when there is more than one item; one item, or an empty list,
            // uses the singular string. The count is passed as the format argument in both cases.
            Toast.makeText(favoritesFragment.requireContext(), favoritesFragment.getString(this.items.size() > 1 ? R.string.stations_deleted : R.string.station_deleted, this.items.size()), Toast.LENGTH_SHORT).show();
        }
        ActionMode actionMode = favoritesFragment.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        return kotlin.Unit.INSTANCE;
    }
}
