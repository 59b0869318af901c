/*
 * Adapts a framework SQLite program to the support-library program interface. Every call is
 * forwarded unchanged to the wrapped program.
 */
package app.sqlite

import android.database.sqlite.SQLiteProgram
import androidx.sqlite.db.SupportSQLiteProgram

internal open class SqliteProgramWrapper(private val delegate: SQLiteProgram) : SupportSQLiteProgram {
    /**
     * Bind indexes are 1-based, as in SQLiteProgram.
     */
    override fun bindBlob(index: Int, value: ByteArray) = delegate.bindBlob(index, value)

    override fun bindDouble(index: Int, value: Double) = delegate.bindDouble(index, value)

    override fun bindLong(index: Int, value: Long) = delegate.bindLong(index, value)

    override fun bindNull(index: Int) = delegate.bindNull(index)

    override fun bindString(index: Int, value: String) = delegate.bindString(index, value)

    /**
     * This clears all bound values, so the program can be bound again.
     */
    override fun clearBindings() = delegate.clearBindings()

    /**
     * Closing releases the wrapped program, and it should not be used afterwards.
     */
    override fun close() = delegate.close()
}
