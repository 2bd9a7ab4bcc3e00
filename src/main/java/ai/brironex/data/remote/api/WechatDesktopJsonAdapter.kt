/*
 * Converts WechatDesktop to and from JSON keyed device_id, device_name and online. While reading,
 * it keeps each key in a nullable local and uses a bit mask to record whether device_name
 * appeared. The id and online fields are required, but a missing name takes the class default. If
 * the name was present, the object is built directly; otherwise a reflective constructor that
 * accepts the mask applies the default. Writing always emits all three keys, even when the name is
 * empty.
 */
package ai.brironex.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WechatDesktopJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WechatDesktop>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "device_id",
        "device_name",
        "online",
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "online",
    )

    @Volatile
    private var constructorRef: Constructor<WechatDesktop>? = null

    override fun fromJson(reader: JsonReader): WechatDesktop {
        var id: String? = null
        var name: String? = null
        var online: Boolean? = null
        // Bit 1 cleared means "name" was present, so its default is not applied.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "device_id", reader)
                    }
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "device_name", reader)
                    }
                    // -3 has every bit set except bit 1, so a present name turns the starting -1
                    // into exactly -3.
                    mask = mask and -3
                }

                2 -> {
                    online = booleanAdapter.fromJson(reader)
                    if (online == null) {
                        throw Util.unexpectedNull("online", "online", reader)
                    }
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Only the name has a default, so a mask of -3 means nothing needs defaulting and name!!
        // cannot fail. An example is {"device_id":"a","device_name":"Mac","online":true}.
        if (mask == -3) {
            val deviceId = id ?: throw Util.missingProperty("id", "device_id", reader)
            val deviceOnline = online ?: throw Util.missingProperty("online", "online", reader)
            return WechatDesktop(id = deviceId, name = name!!, online = deviceOnline)
        }

        // Looks up the constructor that also takes the default mask and a marker argument. It is
        // cached in constructorRef so the reflective lookup happens only once, and @Volatile makes
        // the cached value visible to other threads.
        val ctor = constructorRef ?: (WechatDesktop::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also {
            constructorRef = it
        })

        // When device_name is absent, the mask stays -1 and bit 1 is set, so name is passed as
        // null and the default "" is used instead. For example, {"device_id":"a","online":false}
        // yields name "". A missing id or online still throws.
        return ctor.newInstance(
            id ?: throw Util.missingProperty("id", "device_id", reader),
            name,
            online ?: throw Util.missingProperty("online", "online", reader),
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: WechatDesktop?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("device_name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("online")
        booleanAdapter.toJson(writer, value_.online)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WechatDesktop)"
}
