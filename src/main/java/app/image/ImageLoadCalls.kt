package app.image

import android.widget.ImageView
import coil.request.Disposable

// The call form the player page uses: the view first, then the model and a request block such as
// PlayerUiUpdater(owner, 2).

fun load(view: ImageView, data: Any?, block: (Any?) -> Any?): Disposable = view.load(data) { block(this) }

fun loadWithPlaceholder(view: ImageView, data: Any?, block: (Any?) -> Any?): Disposable =
    view.loadWithPlaceholder(data) { block(this) }
