/*
 * Request body carrying an optional role type and user id under snake_case JSON keys.
 */
package com.telveren.project.ui.mutiUser.models

import com.google.gson.annotations.SerializedName

data class CorpUserListRequest(
    @SerializedName("role_type")
    val roleType: Int? = null,
    @SerializedName("user_id")
    val userId: Int? = null
)
