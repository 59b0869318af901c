/*
 * Stores playedAt as lastPlayedAt on the radio_stations row with the given id and returns Unit; no
 * row changes if the id is unknown, and finally closes the statement even when step throws.
 */
package app.data.radio;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

public final class LastPlayedUpdate implements Function1<Object, Object> {
    public final long playedAt;
    public final long stationId;

    public LastPlayedUpdate(long playedAt, long stationId) {
        this.playedAt = playedAt;
        this.stationId = stationId;
    }

    @Override
    public final Object invoke(Object connection) {
        // Both values are bound as primitive longs, so neither parameter has a null case.
        SQLiteStatement statement = ((SQLiteConnection) connection).prepare("UPDATE radio_stations SET lastPlayedAt = ? WHERE id = ?");
        try {
            statement.bindLong(1, playedAt);
            statement.bindLong(2, stationId);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }
}
