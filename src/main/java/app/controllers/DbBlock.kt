package app.controllers

import coil.request.ImageRequest

/** The extra settings a caller gives an image request (see app.image.load). */
typealias DbBlock = ImageRequest.Builder.() -> Unit
