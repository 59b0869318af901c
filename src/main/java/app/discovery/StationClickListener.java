/*
 * Forwards a click on a StationAdapter row to the adapter's item or favorite handler, with the
 * RemoteStation captured at construction. Owner, station and kind are final, so rebinding a row to
 * another station needs a new listener.
 */
package app.discovery;

import android.view.View;

import app.radio.station.RemoteStation;

/** Row click: kind 0 calls the item handler, any other kind the favorite handler. */
public final class StationClickListener implements View.OnClickListener {
    public final int kind;
    public final StationAdapter owner;
    public final RemoteStation station;

    public StationClickListener(StationAdapter owner, RemoteStation station, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.station = station;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.onItemClick.invoke(this.station);
                return;
            default:
                this.owner.onFavoriteClick.invoke(this.station);
                return;
        }
    }
}
