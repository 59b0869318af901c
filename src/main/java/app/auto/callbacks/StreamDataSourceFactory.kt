package app.auto.callbacks

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource

/** Opens station streams (http(s), files, content) for the player's media source factory. */
@OptIn(UnstableApi::class)
class StreamDataSourceFactory(context: Context) : DataSource.Factory by DefaultDataSource.Factory(context)
