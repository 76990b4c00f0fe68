/*
 * Request body carrying only the user id, sent as user_id.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class UserRequest(
    @SerializedName("user_id")
    val userId: String
)
