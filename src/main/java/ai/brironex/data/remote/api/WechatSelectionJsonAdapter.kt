/*
 * Reads and writes WechatSelection as a JSON object whose only key is desktop_device_id. fromJson
 * skips unknown keys and checks for the id only after endObject, so both a null value and an
 * absent key raise errors. toJson always writes the one field.
 */
package ai.brironex.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for [WechatSelection].
 */
internal class WechatSelectionJsonAdapter(moshi: Moshi) : JsonAdapter<WechatSelection>() {

    private val options: JsonReader.Options = JsonReader.Options.of("desktop_device_id")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "deviceId")

    override fun fromJson(reader: JsonReader): WechatSelection {
        var deviceId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated key overwrites the earlier value; an explicit null fails right
                    // here.
                    deviceId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("deviceId", "desktop_device_id", reader)
                }
                -1 -> {
                    // Unknown keys are dropped together with their values, so
                    // {"x":1,"desktop_device_id":"d"} still yields id d.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return WechatSelection(
            deviceId = deviceId
                ?: throw Util.missingProperty("deviceId", "desktop_device_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: WechatSelection?) {
        // Null input is rejected; wrap the adapter with nullSafe() to write null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("desktop_device_id")
        stringAdapter.toJson(writer, value.deviceId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WechatSelection)"
}
