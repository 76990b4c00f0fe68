/*
 * Gson fills this reply from the JSON keys result, code and description, and any missing key stays
 * null.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class GetCreditBalanceResponse(

    @SerializedName("result")
    val creditBalanceResult: CreditBalanceResult? = null,


    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("description")
    val description: String? = null
) : BaseModel
