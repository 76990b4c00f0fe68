/*
 * Gson model for one page of a paginated chat list: the messages sit under data, alongside the
 * current and last page numbers, item range, page size, total and neighbouring page URLs.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class ChatResult(
    @SerializedName("current_page")
    val current_page: Int,

    @SerializedName("data")
    val chatList: List<ChatListItem>,

    @SerializedName("from")
    val from: Int,

    @SerializedName("last_page")
    val last_page: Int,

    @SerializedName("next_page_url")
    val next_page_url: String,

    @SerializedName("path")
    val path: String,

    @SerializedName("per_page")
    val per_page: Int,

    @SerializedName("prev_page_url")
    val prev_page_url: String,

    @SerializedName("to")
    val to: Int,

    @SerializedName("total")
    val total: Int

)
