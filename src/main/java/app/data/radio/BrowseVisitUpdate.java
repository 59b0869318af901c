package app.data.radio;

import function.DbBlock;
import sqlite.SQLiteConnection;
import sqlite.SQLiteStatement;
import core.Unit;

/**
 * Sets visitedAt on the browse history rows matching the given radioBrowserUuid.
 */
public final class BrowseVisitUpdate implements DbBlock {
    public final long visitedAt;
    public final String uuid;

    public BrowseVisitUpdate(String uuid, long visitedAt) {
        this.visitedAt = visitedAt;
        this.uuid = uuid;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteStatement statement = ((SQLiteConnection) obj).v("UPDATE browse_history SET visitedAt = ? WHERE radioBrowserUuid = ?");
        try {
            statement.bindLong(1, this.visitedAt);
            String uuid = this.uuid;
            // A null uuid is bound as SQL NULL, and "= NULL" matches no row, so nothing is
            // updated.
            if (uuid == null) {
                statement.bindNull(2);
            } else {
                statement.m(2, uuid);
            }
            statement.q();
            return Unit.a;
        } finally {
            statement.close();
        }
    }
}
