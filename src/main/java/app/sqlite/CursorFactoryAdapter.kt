/*
 * Lets a support-library query bind its arguments when the framework builds a cursor.
 */
package app.sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

class CursorFactoryAdapter(private val supportQuery: SupportSQLiteQuery) : SQLiteDatabase.CursorFactory {
    override fun newCursor(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?,
    ): Cursor {
        // The arguments are bound to the framework query before the cursor is created, so the
        // query runs with them. This relies on the framework passing a non-null query.
        supportQuery.bindTo(SqliteProgramWrapper(query!!))
        return SQLiteCursor(masterQuery, editTable, query)
    }
}
