/*
 * Forwards a click on a NetworkStationsAdapter row to one of that adapter's two handler fields,
 * passing the ApiStation fixed at construction. Each row and each role therefore needs its own
 * listener.
 */
package app.discovery;

import android.view.View;

import radio.registry.ApiStation;

/**
 * Row click: kind 0 calls the item handler, any other kind the favorite handler.
 *
 * @see NetworkStationsAdapter
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final NetworkStationsAdapter owner;
    public final ApiStation item;

    public ItemClickListener(NetworkStationsAdapter owner, ApiStation item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.onItemClick.invoke(this.item);
                return;
            default:
                // Every kind other than 0, not only 1, reaches onFavoriteClick.
                this.owner.onFavoriteClick.invoke(this.item);
                return;
        }
    }
}
