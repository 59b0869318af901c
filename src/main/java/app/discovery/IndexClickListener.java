/*
 * Records a clicked row as the selection of a FilterAdapter that is held through the N_2 type. It
 * then redraws the adapter and passes the index to the adapter's onSelect Action. All five kinds
 * run the same steps. Each kind casts owner to FilterAdapter, so an owner of any other type throws
 * ClassCastException.
 */
package app.discovery;

import android.view.View;

import app.ui2.Action;
import u0.N_2;

/**
 * Row click: stores the row's index as the selection, refreshes the adapter and notifies its listener.
 *
 * @see FilterAdapter
 */
public final class IndexClickListener implements View.OnClickListener {
    public final int kind;
    public final N_2 owner;
    public final int index;

    public IndexClickListener(N_2 owner, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FilterAdapter adapter = (FilterAdapter) this.owner;
                ((FilterAdapter) this.owner).selectedIndex = this.index;
                adapter.rebuild();
                ((Action) ((FilterAdapter) this.owner).onSelect).invoke(Integer.valueOf(this.index));
                return;
            }
            case 1: {
                FilterAdapter adapter = (FilterAdapter) this.owner;
                ((FilterAdapter) this.owner).selectedIndex = this.index;
                adapter.rebuild();
                ((Action) ((FilterAdapter) this.owner).onSelect).invoke(Integer.valueOf(this.index));
                return;
            }
            case 2: {
                FilterAdapter adapter = (FilterAdapter) this.owner;
                ((FilterAdapter) this.owner).selectedIndex = this.index;
                adapter.rebuild();
                ((Action) ((FilterAdapter) this.owner).onSelect).invoke(Integer.valueOf(this.index));
                return;
            }
            case 3: {
                FilterAdapter adapter = (FilterAdapter) this.owner;
                ((FilterAdapter) this.owner).selectedIndex = this.index;
                adapter.rebuild();
                ((Action) ((FilterAdapter) this.owner).onSelect).invoke(Integer.valueOf(this.index));
                return;
            }
            default: {
                FilterAdapter adapter = (FilterAdapter) this.owner;
                ((FilterAdapter) this.owner).selectedIndex = this.index;
                adapter.rebuild();
                ((Action) ((FilterAdapter) this.owner).onSelect).invoke(Integer.valueOf(this.index));
                return;
            }
        }
    }
}
