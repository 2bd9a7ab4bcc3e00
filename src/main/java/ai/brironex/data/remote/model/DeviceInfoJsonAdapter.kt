/*
 * Converts DeviceInfo objects to and from JSON objects with snake_case keys, using Moshi's
 * streaming reader and writer. fromJson matches each key by index against the options table, reads
 * the value with the string or int adapter, and clears that property's bit in a mask. After the
 * object closes, the mask picks either the plain constructor or a cached reflective call to
 * Kotlin's synthetic defaults constructor. toJson writes every property in one fixed key order,
 * and the cached constructor is the only state kept between calls.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

public class DeviceInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceInfo>() {
  /**
   * Key order fixes the index selectName returns, so it must match the when branches in fromJson
   * and the bit positions in the mask; for example "device_type" is index 4 and clears bit 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("imei", "mac", "umdeviceid",
      "openudid", "device_type", "device_brand", "device_cpu", "device_cpuspeed", "device_os",
      "device_os_version", "extend_info")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "imei")

  /**
   * Primitive int adapter, used only for device_type.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "deviceType")

  @Volatile
  private var constructorRef: Constructor<DeviceInfo>? = null

  override fun fromJson(reader: JsonReader): DeviceInfo {
    var result: DeviceInfo? = null
    // Bit i stays set while the key at options index i has not been read; starting from -1 every
    // bit is set, and each branch below clears only its own bit.
    var mask0 = -1
    var imei: String? = null
    var mac: String? = null
    var umDeviceId: String? = null
    var openUdid: String? = null
    // This 0 never reaches the object: if device_type is absent its mask bit stays set, and the
    // defaults constructor uses the class's own default in place of the value passed.
    var deviceType: Int? = 0
    var deviceBrand: String? = null
    var deviceCpu: String? = null
    var deviceCpuSpeed: String? = null
    var deviceOs: String? = null
    var deviceOsVersion: String? = null
    var extendInfo: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails with a JsonDataException naming both the property and the
          // key, while an absent key is not an error here; a repeated key simply overwrites the
          // earlier value.
          imei = stringAdapter.fromJson(reader) ?: throw unexpectedNull("imei", "imei", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          mac = stringAdapter.fromJson(reader) ?: throw unexpectedNull("mac", "mac", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          umDeviceId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("umDeviceId",
              "umdeviceid", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          openUdid = stringAdapter.fromJson(reader) ?: throw unexpectedNull("openUdid", "openudid",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          deviceType = intAdapter.fromJson(reader) ?: throw unexpectedNull("deviceType",
              "device_type", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          deviceBrand = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceBrand",
              "device_brand", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          deviceCpu = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceCpu",
              "device_cpu", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          deviceCpuSpeed = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceCpuSpeed",
              "device_cpuspeed", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          deviceOs = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceOs",
              "device_os", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          deviceOsVersion = stringAdapter.fromJson(reader) ?: throw unexpectedNull("deviceOsVersion",
              "device_os_version", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          extendInfo = stringAdapter.fromJson(reader) ?: throw unexpectedNull("extendInfo",
              "extend_info", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The eleven branches clear bits 0 through 10, so 0xfffff800 is reached only when every key
    // appeared, which is why each !! below holds. Example: a body with only imei and mac ends with
    // mask 0xfffffffc and takes the reflective branch.
    if (mask0 == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DeviceInfo(
        imei = imei!!,
        mac = mac!!,
        umDeviceId = umDeviceId!!,
        openUdid = openUdid!!,
        deviceType = deviceType!!,
        deviceBrand = deviceBrand!!,
        deviceCpu = deviceCpu!!,
        deviceCpuSpeed = deviceCpuSpeed!!,
        deviceOs = deviceOs!!,
        deviceOsVersion = deviceOsVersion!!,
        extendInfo = extendInfo!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeviceInfo> = this.constructorRef ?:
          DeviceInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then the mask, then null for the
      // DefaultConstructorMarker; any position whose bit is still set, such as a null mac when mac
      // was absent, takes the class default instead.
      result = localConstructor.newInstance(
          imei, // 0
          mac, // 1
          umDeviceId, // 2
          openUdid, // 3
          deviceType, // 4
          deviceBrand, // 5
          deviceCpu, // 6
          deviceCpuSpeed, // 7
          deviceOs, // 8
          deviceOsVersion, // 9
          extendInfo, // 10
          mask0, // 11
          null // 12
      )
    }
    return result
  }

  /**
   * Writes all eleven keys in the options order, with device_type as a number; a null argument
   * throws instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: DeviceInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("imei")
    stringAdapter.toJson(writer, value_.imei)
    writer.name("mac")
    stringAdapter.toJson(writer, value_.mac)
    writer.name("umdeviceid")
    stringAdapter.toJson(writer, value_.umDeviceId)
    writer.name("openudid")
    stringAdapter.toJson(writer, value_.openUdid)
    writer.name("device_type")
    intAdapter.toJson(writer, value_.deviceType)
    writer.name("device_brand")
    stringAdapter.toJson(writer, value_.deviceBrand)
    writer.name("device_cpu")
    stringAdapter.toJson(writer, value_.deviceCpu)
    writer.name("device_cpuspeed")
    stringAdapter.toJson(writer, value_.deviceCpuSpeed)
    writer.name("device_os")
    stringAdapter.toJson(writer, value_.deviceOs)
    writer.name("device_os_version")
    stringAdapter.toJson(writer, value_.deviceOsVersion)
    writer.name("extend_info")
    stringAdapter.toJson(writer, value_.extendInfo)
    writer.endObject()
  }

  /**
   * Capacity 32 is exactly the length of the text produced.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("DeviceInfo").append(')') }
}
