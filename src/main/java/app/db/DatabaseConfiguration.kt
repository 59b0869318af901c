package app.db

import android.content.Context
import app.dbcallback.OpenCallback

class DatabaseConfiguration(
    @JvmField val context: Context,
    @JvmField val databaseName: String?,
    @JvmField val callback: OpenCallback,
)
