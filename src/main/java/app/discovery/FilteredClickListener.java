/*
 * Routes a click on a DiscoveryStationAdapter row to one of its handlers, using the RemoteStation
 * bound at construction. Kind 0 goes to the share handler, kind 1 to the item handler, and any
 * other kind to save or like.
 */
package app.discovery;

import android.view.View;

import app.radio.station.RemoteStation;

/**
 * Row click; the last kind picks the handler by whether the station's id is saved.
 *
 * @see DiscoveryStationAdapter
 */
public final class FilteredClickListener implements View.OnClickListener {
    public final int kind;
    public final DiscoveryStationAdapter owner;
    public final RemoteStation station;

    public FilteredClickListener(DiscoveryStationAdapter owner, RemoteStation station, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.station = station;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.onShareClick.invoke(this.station);
                return;
            case 1:
                this.owner.onItemClick.invoke(this.station);
                return;
            default:
                // A uuid found in savedIds goes to onSaveClick, and any other goes to onLikeClick.
                // savedIds is read at click time, so a later change to it takes effect without a
                // new listener.
                if (this.owner.savedIds.contains(this.station.uuid)) {
                    this.owner.onSaveClick.invoke(this.station);
                } else {
                    this.owner.onLikeClick.invoke(this.station);
                }
                return;
        }
    }
}
