/*
 * One chat message parsed by Gson, carrying text, a creation timestamp, an image URL, an id and
 * the nested user details.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class ChatListItem(
    @SerializedName("text")
    val text: String,

    @SerializedName("createdAt")
    val createdAt: Long,

    @SerializedName("img_url")
    val img_url: String,

    @SerializedName("user")
    val userItem: ChatUserItem,

    @SerializedName("_id")
    val _id: String
) : BaseModel
