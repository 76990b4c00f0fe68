/*
 * Describes one chat message for Gson: optional text, image URL and creation time, with the sender
 * nested under user.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class MessageRequest(
        @SerializedName("createdAt")
        val createdAt: Long? = null,
        @SerializedName("img_url")
        val imgUrl: String? = null,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("user")
        val messageUser: MessageUser? = null
)
