/*
 * One notification parsed by Gson, a title and a body, both nullable and typed as a BaseModel.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class NotificationItem(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("body")
    val body: String? = null
) : BaseModel
