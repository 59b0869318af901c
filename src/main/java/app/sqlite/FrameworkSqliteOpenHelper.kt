/*
 * Wraps an open helper that is created lazily, on first use. The write-ahead logging setting is
 * kept in a field and applied when the helper is built.
 */
package app.sqlite

import android.content.Context
import app.db.DatabaseHandle
import app.db.SqliteOpenHelper
import app.dbcallback.OpenCallback

class FrameworkSqliteOpenHelper(
    private val context: Context,
    override val databaseName: String?,
    private val callback: OpenCallback,
) : SqliteOpenHelper {
    /**
     * The lazy block reads the field when the helper is first needed, so any setting made before
     * then is applied.
     */
    private val delegate = lazy { OpenHelper(context, databaseName, callback).also { it.setWriteAheadLoggingEnabled(writeAheadLoggingEnabled) } }

    private var writeAheadLoggingEnabled = false

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        // The setting is forwarded to a helper that already exists; a later one gets it when created.
        if (delegate.isInitialized()) delegate.value.setWriteAheadLoggingEnabled(enabled)
        writeAheadLoggingEnabled = enabled
    }

    /**
     * The helper is closed only if it was already created, so closing never builds one.
     */
    override fun close() {
        if (delegate.isInitialized()) delegate.value.close()
    }

    /**
     * Each read asks the helper for its database with true passed in, and creates the helper if it
     * does not exist yet.
     */
    override val writableDatabase: DatabaseHandle get() = delegate.value.getDatabase(true)
}
