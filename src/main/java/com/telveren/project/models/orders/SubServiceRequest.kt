/*
 * Request body with postcode, service type, is_app flag and user id, serialised by Gson under
 * snake_case keys.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class SubServiceRequest(
    @SerializedName("post_code")
    val postCode: String,
    @SerializedName("service_type")
    val serviceType: Int,
    @SerializedName("is_app")
    val isApp: Int,
    @SerializedName("user_id")
    val userId: String
)
