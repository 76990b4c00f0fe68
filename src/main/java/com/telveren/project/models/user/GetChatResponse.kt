/*
 * Chat reply whose fields are declared non-null, though Gson leaves any key missing from the JSON
 * as null.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class GetChatResponse (
    @SerializedName("code") val code: Int,
    @SerializedName("description") val description: String,
    @SerializedName("result") val chatResult: ChatResult
)
