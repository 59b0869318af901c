/*
 * Holds the context, optional database name and open callback that are handed to a SQLite open
 * helper.
 */
package app.db

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper

class DatabaseConfiguration(
    @JvmField val context: Context,
    @JvmField val databaseName: String?,
    @JvmField val callback: SupportSQLiteOpenHelper.Callback,
)
