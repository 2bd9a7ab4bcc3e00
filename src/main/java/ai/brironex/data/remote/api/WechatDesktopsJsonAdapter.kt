/*
 * Converts WechatDesktops to and from a JSON object holding a single desktops array. Reading skips
 * every other key and requires the array to be present and non-null. Writing emits only that one
 * key.
 */
package ai.brironex.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WechatDesktopsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WechatDesktops>() {

    private val options: JsonReader.Options = JsonReader.Options.of("desktops")
    /**
     * This adapter is built for List<WechatDesktop> through a parameterized type. Moshi therefore
     * resolves the element adapter, and each array item is read as a WechatDesktop under its own
     * required-field rules.
     */
    private val listOfWechatDesktopAdapter: JsonAdapter<List<WechatDesktop>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            WechatDesktop::class.java,
        ),
        emptySet(),
        "desktops",
    )

    override fun fromJson(reader: JsonReader): WechatDesktops {
        var desktops: List<WechatDesktop>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An empty array gives an empty list. An explicit null throws here, while a
                    // missing key throws only after the object ends.
                    desktops = listOfWechatDesktopAdapter.fromJson(reader)
                    if (desktops == null) {
                        throw Util.unexpectedNull("desktops", "desktops", reader)
                    }
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return WechatDesktops(
            desktops = desktops ?: throw Util.missingProperty("desktops", "desktops", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: WechatDesktops?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("desktops")
        listOfWechatDesktopAdapter.toJson(writer, value_.desktops)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WechatDesktops)"
}
