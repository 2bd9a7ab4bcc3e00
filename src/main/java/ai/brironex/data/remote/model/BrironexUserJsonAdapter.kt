/*
 * Converts BrironexUser to and from a JSON object by hand, using the same sixteen snake_case keys the
 * data class declares. Reading matches each key against a prebuilt option table and uses the
 * matched index to pick one of three shared value adapters. Values are collected in locals, and
 * the object is built once at the end. Writing emits every key in the table's order. The options
 * list, the when-branch indices and the toJson key list must stay in step, so a new property has
 * to be added to all three.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [BrironexUser]; every field is nullable.
 */
class BrironexUserJsonAdapter(moshi: Moshi) : JsonAdapter<BrironexUser>() {

    /**
     * selectName returns a key's position in this list, so 0 is id and 15 is wechat_binding_time.
     * Reordering the list without renumbering the when-branches would put values into the wrong
     * properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "auid", "nickname", "realname", "profile_image_url",
        "background_img", "gender", "phonenumber", "favorite_email",
        "state", "description", "create_time", "wechat_extern_id",
        "wechat_name", "wechat_avatar_url", "wechat_binding_time"
    )

    /**
     * One adapter serves both id and auid. The boxed Long class is requested to match the Long?
     * field type, and the trailing name only labels Moshi's error messages.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(), "id"
    )
    /**
     * Shared by all twelve String properties, even though only nickname is given as its label.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "nickname"
    )
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "gender"
    )

    @Suppress("CheckResult")
    override fun fromJson(reader: JsonReader): BrironexUser? {
        // Each local starts null, so a key absent from the payload leaves its property null; no
        // key is required.
        var id: Long? = null
        var auid: Long? = null
        var nickname: String? = null
        var realname: String? = null
        var profileImageUrl: String? = null
        var backgroundImg: String? = null
        var gender: Int? = null
        var phonenumber: String? = null
        var favoriteEmail: String? = null
        var state: Int? = null
        var description: String? = null
        var createTime: String? = null
        var wechatExternId: String? = null
        var wechatName: String? = null
        var wechatAvatarUrl: String? = null
        var wechatBindingTime: String? = null

        // A top-level JSON null fails here instead of producing null, because this adapter has no
        // null check of its own.
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so {"id":5,"id":7} yields id 7.
            when (reader.selectName(options)) {
                0 -> id = nullableLongAdapter.fromJson(reader)
                1 -> auid = nullableLongAdapter.fromJson(reader)
                2 -> nickname = nullableStringAdapter.fromJson(reader)
                3 -> realname = nullableStringAdapter.fromJson(reader)
                4 -> profileImageUrl = nullableStringAdapter.fromJson(reader)
                5 -> backgroundImg = nullableStringAdapter.fromJson(reader)
                6 -> gender = nullableIntAdapter.fromJson(reader)
                7 -> phonenumber = nullableStringAdapter.fromJson(reader)
                8 -> favoriteEmail = nullableStringAdapter.fromJson(reader)
                9 -> state = nullableIntAdapter.fromJson(reader)
                10 -> description = nullableStringAdapter.fromJson(reader)
                11 -> createTime = nullableStringAdapter.fromJson(reader)
                12 -> wechatExternId = nullableStringAdapter.fromJson(reader)
                13 -> wechatName = nullableStringAdapter.fromJson(reader)
                14 -> wechatAvatarUrl = nullableStringAdapter.fromJson(reader)
                15 -> wechatBindingTime = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returned -1 without consuming the unmatched name, so both the
                    // name and its value are skipped here, letting unknown keys pass without
                    // error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Always returns an object once the closing brace is read, even when every field was
        // absent.
        return BrironexUser(
            id = id,
            auid = auid,
            nickname = nickname,
            realname = realname,
            profileImageUrl = profileImageUrl,
            backgroundImg = backgroundImg,
            gender = gender,
            phonenumber = phonenumber,
            favoriteEmail = favoriteEmail,
            state = state,
            description = description,
            createTime = createTime,
            wechatExternId = wechatExternId,
            wechatName = wechatName,
            wechatAvatarUrl = wechatAvatarUrl,
            wechatBindingTime = wechatBindingTime
        )
    }

    @Suppress("CheckResult")
    override fun toJson(writer: JsonWriter, value: BrironexUser?) {
        // A null BrironexUser is rejected instead of being written as JSON null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every key is named even when its value is null; whether such pairs come out as null or
        // are dropped depends on the writer's serializeNulls setting.
        writer.name("id"); nullableLongAdapter.toJson(writer, value.id)
        writer.name("auid"); nullableLongAdapter.toJson(writer, value.auid)
        writer.name("nickname"); nullableStringAdapter.toJson(writer, value.nickname)
        writer.name("realname"); nullableStringAdapter.toJson(writer, value.realname)
        writer.name("profile_image_url"); nullableStringAdapter.toJson(writer, value.profileImageUrl)
        writer.name("background_img"); nullableStringAdapter.toJson(writer, value.backgroundImg)
        writer.name("gender"); nullableIntAdapter.toJson(writer, value.gender)
        writer.name("phonenumber"); nullableStringAdapter.toJson(writer, value.phonenumber)
        writer.name("favorite_email"); nullableStringAdapter.toJson(writer, value.favoriteEmail)
        writer.name("state"); nullableIntAdapter.toJson(writer, value.state)
        writer.name("description"); nullableStringAdapter.toJson(writer, value.description)
        writer.name("create_time"); nullableStringAdapter.toJson(writer, value.createTime)
        writer.name("wechat_extern_id"); nullableStringAdapter.toJson(writer, value.wechatExternId)
        writer.name("wechat_name"); nullableStringAdapter.toJson(writer, value.wechatName)
        writer.name("wechat_avatar_url"); nullableStringAdapter.toJson(writer, value.wechatAvatarUrl)
        writer.name("wechat_binding_time"); nullableStringAdapter.toJson(writer, value.wechatBindingTime)
        writer.endObject()
    }

    /**
     * Only a label for debugging; it has no effect on reading or writing.
     */
    override fun toString(): String = "GeneratedJsonAdapter(BrironexUser)"
}
