/*
 * firebaseToken is sent under the JSON key device_id, along with user_id.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class UpdateDeviceRequest(
    @SerializedName("device_id")
    val firebaseToken: String,
    @SerializedName("user_id")
    val userId: String
)
