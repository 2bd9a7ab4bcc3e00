/*
 * Reads and writes ScanCodeLoginRequest as a JSON object keyed auid, scan_token and device_info.
 * fromJson collects each field into a nullable local and skips unknown keys. It builds the request
 * only once all three have been seen. toJson writes the three keys in that order through the
 * adapters fetched from the constructor's Moshi.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ScanCodeLoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ScanCodeLoginRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("auid", "scan_token",
      "device_info")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "auid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "scanToken")

  private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter(DeviceInfo::class.java,
      emptySet(), "deviceInfo")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ScanCodeLoginRequest").append(')') }

  /**
   * Keys may arrive in any order, since each is matched by its index in options. A repeated key
   * overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): ScanCodeLoginRequest {
    var auid: Long? = null
    var scanToken: String? = null
    var deviceInfo: DeviceInfo? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> auid = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("auid", "auid", reader)
        1 -> scanToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scanToken",
            "scan_token", reader)
        // Unlike the user field in the login data adapter, device_info is required. A JSON null
        // throws unexpectedNull at once, and an absent key throws missingProperty after the loop.
        2 -> deviceInfo = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceInfo",
            "device_info", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three properties are mandatory. A body such as {"auid":7,"scan_token":"t"} reaches this
    // point with deviceInfo null and throws missingProperty for device_info.
    return ScanCodeLoginRequest(
        auid = auid ?: throw Util.missingProperty("auid", "auid", reader),
        scanToken = scanToken ?: throw Util.missingProperty("scanToken", "scan_token", reader),
        deviceInfo = deviceInfo ?: throw Util.missingProperty("deviceInfo", "device_info", reader),
    )
  }

  override fun toJson(writer: JsonWriter, value: ScanCodeLoginRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("auid")
    longAdapter.toJson(writer, value.auid)
    writer.name("scan_token")
    stringAdapter.toJson(writer, value.scanToken)
    writer.name("device_info")
    deviceInfoAdapter.toJson(writer, value.deviceInfo)
    writer.endObject()
  }
}
