/*
 * Converts WechatBinding to and from a JSON object keyed desktop_device_id, desktop_device_name
 * and desktop_online. Reading scans the keys in any order and stores each one in a nullable local.
 * Once the object closes, it checks that all three keys were seen before building the value.
 * Writing always emits all three keys in this fixed order.
 */
package ai.brironex.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WechatBindingJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WechatBinding>() {

    /**
     * The positions here must match the when branches in fromJson: 0 is the device id, 1 the
     * device name and 2 the online flag.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "desktop_device_id", "desktop_device_name", "desktop_online",
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "deviceId")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "online")

    override fun fromJson(reader: JsonReader): WechatBinding {
        var deviceId: String? = null
        var deviceName: String? = null
        var online: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for keys not in options. Both that key and its value are then
            // skipped, so extra fields in the payload are ignored.
            when (reader.selectName(options)) {
                // An explicit JSON null for a known key throws at once. This is a different error
                // from the key being absent.
                0 -> deviceId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceId", "desktop_device_id", reader)
                1 -> deviceName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceName", "desktop_device_name", reader)
                2 -> online = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("online", "desktop_online", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // An absent key is only caught after the whole object has been read. For example,
        // {"desktop_device_id":"a","desktop_online":true} fails on deviceName.
        if (deviceId == null) throw Util.missingProperty("deviceId", "desktop_device_id", reader)
        if (deviceName == null) throw Util.missingProperty("deviceName", "desktop_device_name", reader)
        if (online == null) throw Util.missingProperty("online", "desktop_online", reader)
        return WechatBinding(deviceId, deviceName, online)
    }

    override fun toJson(writer: JsonWriter, value_: WechatBinding?) {
        // A null value cannot be written directly; callers must wrap the adapter with nullSafe.
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("desktop_device_id"); stringAdapter.toJson(writer, value_.deviceId)
        writer.name("desktop_device_name"); stringAdapter.toJson(writer, value_.deviceName)
        writer.name("desktop_online"); booleanAdapter.toJson(writer, value_.online)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WechatBinding)"
}
