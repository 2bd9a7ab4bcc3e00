/*
 * Reads and writes SyncUploadResponse with one nullable string adapter shared by uuid and status.
 * Neither key is required, so fromJson does not throw for a missing or null value. An empty object
 * {} yields both fields null and isSuccess false.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SyncUploadResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SyncUploadResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uuid", "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uuid")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("SyncUploadResponse").append(')') }

  override fun fromJson(reader: JsonReader): SyncUploadResponse {
    var uuid: String? = null
    var status: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null is kept as null instead of being rejected.
        0 -> uuid = nullableStringAdapter.fromJson(reader)
        1 -> status = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SyncUploadResponse(
        uuid = uuid,
        status = status,
    )
  }

  /**
   * A null field goes to the nullable adapter as a JSON null. The writer's own null setting
   * decides whether that name appears in the output.
   */
  override fun toJson(writer: JsonWriter, value: SyncUploadResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    nullableStringAdapter.toJson(writer, value.uuid)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
