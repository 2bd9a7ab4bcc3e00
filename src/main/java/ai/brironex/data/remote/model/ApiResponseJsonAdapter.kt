/*
 * Reads and writes ApiResponse<T>, where code is required and msg and data may be null. The
 * payload adapter is built from the single type argument in types, so data parses as whatever T
 * the caller asked for. The init check runs before that adapter is created.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

/**
 * Moshi adapter for [ApiResponse]; [types] holds the single type argument for `T`.
 */
internal class ApiResponseJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<ApiResponse<T>>() {

    /**
     * Runs before the property initializers below, so a types array of the wrong size fails with
     * this message instead of an index error at types[0].
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options =
        JsonReader.Options.of("code", "msg", "data")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "code")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    private val dataAdapters: JsonAdapter<T?> =
        moshi.adapter(types[0], emptySet(), "data")

    override fun fromJson(reader: JsonReader): ApiResponse<T> {
        var code: Int? = null
        var msg: String? = null
        var data: T? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for code throws here; msg and data accept null.
                0 -> code = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> msg = nullableStringAdapter.fromJson(reader)
                // A null or absent data both leave it null, so {"code":500,"msg":"err"} gives data
                // null.
                2 -> data = dataAdapters.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Reached only when no code key appeared at all, for example {"msg":"ok"}.
        if (code == null) {
            throw Util.missingProperty("code", "code", reader)
        }

        return ApiResponse(code, msg, data)
    }

    override fun toJson(writer: JsonWriter, value: ApiResponse<T>?) {
        // Null input is rejected; wrap the adapter with nullSafe() to write null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.msg)
        writer.name("data")
        dataAdapters.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ApiResponse)"
}
