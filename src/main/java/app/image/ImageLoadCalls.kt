/*
 * Adapters that take the view first and a plain function or a PlayerUiUpdater as the request
 * block; each forwards to the ImageView load call and passes the request builder receiver (this)
 * to the callback.
 */
package app.image

import android.widget.ImageView
import coil.request.Disposable

// The call form the player page uses: the view first, then the model and a request block such as
// PlayerUiUpdater(owner, 2).

fun load(view: ImageView, data: Any?, block: (Any?) -> Any?): Disposable = view.load(data) { block(this) }

fun loadWithPlaceholder(view: ImageView, data: Any?, block: (Any?) -> Any?): Disposable =
    view.loadWithPlaceholder(data) { block(this) }

fun ImageView.load(data: Any?, callback: app.ui2.PlayerUiUpdater): Disposable = load(data) { callback(this) }

fun ImageView.loadWithPlaceholder(data: Any?, callback: app.ui2.PlayerUiUpdater): Disposable = loadWithPlaceholder(data) { callback(this) }
