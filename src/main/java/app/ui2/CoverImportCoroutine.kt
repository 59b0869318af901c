/*
 * Copies the image behind a content URI into an "imported_covers" folder in app-private storage,
 * on the IO dispatcher, and returns a file URI string for the copy, or null if the stream cannot
 * be opened or any exception is thrown.
 */
package app.ui2

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

internal suspend fun importCover(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
    try {
        val bytes = context.contentResolver.openInputStream(uri)?.use {
            it.readBytes()
        } ?: return@withContext null

        // The extension comes from the resolver's MIME type, and an unknown or missing type falls
        // back to "img".
        val extension = when (context.contentResolver.getType(uri)?.lowercase()) {
            "image/jpeg", "image/jpg" -> "jpg"
            "image/png" -> "png"
            "image/webp" -> "webp"
            "image/gif" -> "gif"
            else -> "img"
        }

        val importedDir = File(context.filesDir, "imported_covers").apply { mkdirs() }
        val file = File(importedDir, "${UUID.randomUUID()}.$extension")
        file.outputStream().use { it.write(bytes) }
        Uri.fromFile(file).toString()
    } catch (e: Exception) {
        null
    }
}
