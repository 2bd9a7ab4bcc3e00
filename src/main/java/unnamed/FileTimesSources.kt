/*
 * A file's FileTimes (made, last changed) as a meeting highlight is stored and handed to the
 * desktop with them: fromFile reads them from a local file, fromUri from a shared content uri (its
 * MediaStore dates, where the provider gives them).
 */
package unnamed

import ai.brironex.data.sync.FileTimes
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes

fun fromFile(file: File): FileTimes? {
    val created = runCatching { Files.readAttributes(file.toPath(), BasicFileAttributes::class.java).creationTime().toMillis() }.getOrNull()
    val modified = file.lastModified().takeIf { it > 0L }
    return if (created == null && modified == null) null else FileTimes(created, modified)
}

fun fromUri(context: Context, uri: Uri): FileTimes? {
    if (uri.scheme == "file") return uri.path?.let { fromFile(File(it)) }
    return runCatching {
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            fun millis(column: String, scale: Long): Long? = cursor.getColumnIndex(column)
                .takeIf { it >= 0 && !cursor.isNull(it) }?.let { cursor.getLong(it) * scale }
            val created = millis(MediaStore.MediaColumns.DATE_TAKEN, 1L)
            val modified = millis(MediaStore.MediaColumns.DATE_MODIFIED, 1000L)
            if (created == null && modified == null) null else FileTimes(created, modified)
        }
    }.getOrNull()
}
