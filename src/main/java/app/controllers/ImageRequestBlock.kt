package app.controllers

import coil.request.ImageRequest

/** Settings a caller adds to an image request (placeholder, error art, transformations). */
typealias ImageRequestBlock = ImageRequest.Builder.() -> Unit
