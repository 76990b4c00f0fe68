package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * result carries the error text when code is not 0 or 1.
 */
data class UpdateCompanyResponse(
    @SerializedName("result")
    val result: String? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
) : BaseModel
