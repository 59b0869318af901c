/*
 * Forwards a click on a StationListAdapter row to one of that adapter's handlers, passing the
 * ApiStation captured at construction.
 */
package app.discovery;

import android.view.View;

import radio.registry.ApiStation;

/**
 * Row click: kind 0 calls the item handler, any other kind the menu handler.
 *
 * @see StationListAdapter
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final StationListAdapter owner;
    public final ApiStation item;

    public ActionClickListener(StationListAdapter owner, ApiStation item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Owner, item and kind are final, so a row bound to another station needs a new listener.
        switch (this.kind) {
            case 0:
                this.owner.onItemClick.invoke(this.item);
                return;
            default:
                this.owner.onMenuClick.invoke(this.item);
                return;
        }
    }
}
