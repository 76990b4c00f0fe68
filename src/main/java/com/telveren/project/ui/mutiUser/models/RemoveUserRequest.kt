/*
 * Request body holding only a user id, written as user_id.
 */
package com.telveren.project.ui.mutiUser.models

import com.google.gson.annotations.SerializedName

data class RemoveUserRequest(
    @SerializedName("user_id")
    val userId: Int? = null
)
