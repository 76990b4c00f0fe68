/*
 * User details nested in each ChatListItem; its _id is an Int, unlike the message's String _id.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class ChatUserItem(
    @SerializedName("_id")
    val _id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("to")
    val to: Int,

    @SerializedName("chat_id")
    val chat_id: String
)
