/*
 * Reads and writes DiagnosticsUploadResponse as a JSON object with the keys code and message.
 * fromJson requires a non-null code, accepts a null or missing message, skips unknown keys, and
 * uses a bit mask to record whether message appeared. toJson always writes both keys, with message
 * as JSON null when it is null.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

public class DiagnosticsUploadResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiagnosticsUploadResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<DiagnosticsUploadResponse>? = null

  override fun fromJson(reader: JsonReader): DiagnosticsUploadResponse {
    // Only bit 1, for message, is ever cleared; code has no default, so its presence is checked
    // through the null local rather than the mask.
    var mask0 = -1
    var code: Int? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = intAdapter.fromJson(reader) ?: throw unexpectedNull("code", "code", reader)
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when the message key appeared, even with a null value. Otherwise the mask stays
    // -1, and the reflective path lets the constructor apply message's default of null, so an
    // absent key and a null key give the same result.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DiagnosticsUploadResponse(
        code = code ?: throw missingProperty("code", "code", reader),
        message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DiagnosticsUploadResponse> = this.constructorRef ?:
          DiagnosticsUploadResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The constructor is looked up and cached before code is checked, so a missing code still
      // triggers that lookup before missingProperty throws its JsonDataException.
      return localConstructor.newInstance(
          code ?: throw missingProperty("code", "code", reader),
          message,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DiagnosticsUploadResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }

  /**
   * 47 is the exact length of the resulting text.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("DiagnosticsUploadResponse").append(')') }
}
