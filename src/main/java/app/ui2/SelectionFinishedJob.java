package app.ui2;

import android.view.ActionMode;
import android.widget.Toast;

import java.util.List;

/**
 * Runs when a multi-select action on favorites has finished. It reports how many items were
 * affected and leaves selection mode.
 */
public final class SelectionFinishedJob extends s2.h_2 implements A2.p_2 {
    public final FavoritesFragment fragment;
    public final List items;

    public SelectionFinishedJob(FavoritesFragment favoritesFragment, List list, q2.c_2 continuation) {
        super(2, continuation);
        this.fragment = favoritesFragment;
        this.items = list;
    }

    @Override
    public final q2.c_2 create(Object obj, q2.c_2 continuation) {
        return new SelectionFinishedJob(this.fragment, this.items, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SelectionFinishedJob) create((J2.w_2) obj, (q2.c_2) continuation)).invokeSuspend(m2.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r2.a_2 suspended = r2.a_2.COROUTINE_SUSPENDED;
        k2.m_2.G(obj);
        FavoritesFragment favoritesFragment = this.fragment;
        if (!favoritesFragment.N().getSharedPreferences("DeutsiaRadioPrefs", 0).getBoolean("toast_messages_disabled", false)) {
            // More than one item picks the plural string. One item, or zero, picks the singular
            // one, still passing the count.
            Toast.makeText(favoritesFragment.N(), favoritesFragment.o(new Object[]{new Integer(this.items.size())}, this.items.size() > 1 ? 2131820767 : 2131820768), 0).show();
        }
        // actionMode is null when no selection mode is active, so finish() is called only when
        // there is one.
        ActionMode actionMode = favoritesFragment.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        return m2.m_2.a;
    }
}
