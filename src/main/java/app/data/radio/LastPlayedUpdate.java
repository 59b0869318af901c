package app.data.radio;

import function.DbBlock;
import sqlite.SQLiteConnection;
import sqlite.SQLiteStatement;
import core.Unit;

/**
 * Stores when a station was last played; an unknown id updates nothing and raises no error.
 */
public final class LastPlayedUpdate implements DbBlock {
    public final long playedAt;
    public final long stationId;

    public LastPlayedUpdate(long playedAt, long stationId) {
        this.playedAt = playedAt;
        this.stationId = stationId;
    }

    @Override
    public final Object invoke(Object obj) {
        long playedAt = this.playedAt;
        long stationId = this.stationId;
        SQLiteStatement statement = ((SQLiteConnection) obj).v("UPDATE radio_stations SET lastPlayedAt = ? WHERE id = ?");
        try {
            // playedAt is bound to the first placeholder and the station id to the second.
            statement.bindLong(1, playedAt);
            statement.bindLong(2, stationId);
            statement.q();
            return Unit.a;
        } finally {
            statement.close();
        }
    }
}
