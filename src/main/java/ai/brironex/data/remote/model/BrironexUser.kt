/*
 * Describes a user record read from JSON, mapping snake_case keys to properties. Every property is
 * nullable, so a payload missing any key still yields an object. Times stay as raw strings, and
 * gender and state stay as raw integers.
 */
package ai.brironex.data.remote.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * BrironexUserJsonAdapter names these same sixteen keys in its options table and in toJson, so adding
 * or renaming a property here means updating it there too.
 */
@JsonClass(generateAdapter = true)
data class BrironexUser(
    @Json(name = "id") val id: Long?,
    @Json(name = "auid") val auid: Long?,
    @Json(name = "nickname") val nickname: String?,
    @Json(name = "realname") val realname: String?,
    @Json(name = "profile_image_url") val profileImageUrl: String?,
    @Json(name = "background_img") val backgroundImg: String?,
    @Json(name = "gender") val gender: Int?,
    @Json(name = "phonenumber") val phonenumber: String?,
    
    @Json(name = "favorite_email") val favoriteEmail: String?,
    @Json(name = "state") val state: Int?,
    @Json(name = "description") val description: String?,
    @Json(name = "create_time") val createTime: String?,
    
    @Json(name = "wechat_extern_id") val wechatExternId: String?,
    @Json(name = "wechat_name") val wechatName: String?,
    @Json(name = "wechat_avatar_url") val wechatAvatarUrl: String?,
    @Json(name = "wechat_binding_time") val wechatBindingTime: String?
)
