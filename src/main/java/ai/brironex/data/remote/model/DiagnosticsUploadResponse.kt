/*
 * Holds an integer code and an optional message, defaulting to null, decoded from JSON.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiagnosticsUploadResponse(
    val code: Int,
    val message: String? = null,
)
