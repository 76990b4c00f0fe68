/*
 * Holds the user block of a MessageRequest, mapping name, _id, to and chat_id, each defaulting to
 * null.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class MessageUser(
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("_id")
        val id: String? = null,
        @SerializedName("to")
        val to: Int? = null,
        @SerializedName("chat_id")
        val chatId: String? = null
)
