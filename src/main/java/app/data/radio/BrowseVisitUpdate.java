/*
 * Sets visitedAt on every browse_history row whose radioBrowserUuid equals uuid, run against a
 * SQLiteConnection and returning Unit; the statement is closed in finally even if binding or
 * stepping throws.
 */
package app.data.radio;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;

public final class BrowseVisitUpdate implements Function1<Object, Object> {
    public final long visitedAt;
    public final String uuid;

    public BrowseVisitUpdate(String uuid, long visitedAt) {
        this.visitedAt = visitedAt;
        this.uuid = uuid;
    }

    @Override
    public final Object invoke(Object connection) {
        SQLiteStatement statement = ((SQLiteConnection) connection).prepare("UPDATE browse_history SET visitedAt = ? WHERE radioBrowserUuid = ?");
        try {
            statement.bindLong(1, this.visitedAt);
            // A null uuid is bound as SQL NULL, and since a comparison with NULL is never true, no
            // row changes in that case.
            if (uuid == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, uuid);
            }
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }
}
