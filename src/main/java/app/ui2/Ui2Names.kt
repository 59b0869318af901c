package app.ui2

// Other names that the first commit's files use for classes of this package.

typealias ButtonBounceRunnable = ClickAnimationEnd
typealias ActionModeFragment = FavoritesFragment
typealias DialogButtonListener = DialogClickHandler
