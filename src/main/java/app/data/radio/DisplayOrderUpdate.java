/*
 * Writes displayOrder into the radio_stations row with the given id on a SQLiteConnection and
 * returns Unit; an unknown id changes nothing and raises no error, and finally closes the
 * statement.
 */
package app.data.radio;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

public final class DisplayOrderUpdate implements Function1<Object, Object> {
    public final int displayOrder;
    public final long stationId;

    public DisplayOrderUpdate(int displayOrder, long stationId) {
        this.displayOrder = displayOrder;
        this.stationId = stationId;
    }

    @Override
    public final Object invoke(Object connection) {
        SQLiteStatement statement = ((SQLiteConnection) connection).prepare("UPDATE radio_stations SET displayOrder = ? WHERE id = ?");
        try {
            // The int is widened to long for binding, so every int value is stored unchanged.
            statement.bindLong(1, displayOrder);
            statement.bindLong(2, stationId);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }
}
