/*
 * Reads and writes AppRegisterData as a JSON object with app_id and app_key. fromJson accepts the
 * keys in any order, skips other keys, and fails if either is null or missing. toJson writes both
 * in a fixed order through one shared String adapter.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [AppRegisterData].
 */
internal class AppRegisterDataJsonAdapter(moshi: Moshi) : JsonAdapter<AppRegisterData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("app_id", "app_key")
    /**
     * One String adapter serves both keys, although it was requested under the appId name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appId")

    override fun fromJson(reader: JsonReader): AppRegisterData {
        var appId: String? = null
        var appKey: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key keeps its last value; an explicit null fails at once.
                0 -> appId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("appId", "app_id", reader)
                1 -> appKey = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("appKey", "app_key", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // appId is checked first, so {} reports app_id as missing rather than app_key.
        return AppRegisterData(
            appId = appId ?: throw Util.missingProperty("appId", "app_id", reader),
            appKey = appKey ?: throw Util.missingProperty("appKey", "app_key", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AppRegisterData?) {
        // Null input is rejected; wrap the adapter with nullSafe() to write null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("app_id")
        stringAdapter.toJson(writer, value.appId)
        writer.name("app_key")
        stringAdapter.toJson(writer, value.appKey)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AppRegisterData)"
}
