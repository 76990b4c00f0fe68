/*
 * Reply with a status code and description only; fields absent from the JSON stay null.
 */
package com.telveren.project.ui.mutiUser.models.response

import com.google.gson.annotations.SerializedName

data class RemoveUserResponse(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
)
