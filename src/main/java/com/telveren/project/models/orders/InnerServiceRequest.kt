/*
 * Maps four optional request values to the JSON names given by the Gson annotations; each defaults
 * to null.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class InnerServiceRequest (

    @SerializedName("is_app")
    val isApp: Int? = null,
    @SerializedName("service_type")
    val serviceType: Int? = null,
    @SerializedName("quantity")
    val quantity: Int?=null,
    @SerializedName("post_code")
    val postCode: String? = null
)
