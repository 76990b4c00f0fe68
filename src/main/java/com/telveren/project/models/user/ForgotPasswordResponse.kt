/*
 * Reply read by Gson in which the result, code and description are all optional and default to
 * null.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class ForgotPasswordResponse (
    @SerializedName("result") val collectionResult: String? = null,
    @SerializedName("code") val code: Int? = null,
    @SerializedName("description") val description: String? = null
)
