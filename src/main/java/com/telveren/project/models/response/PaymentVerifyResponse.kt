/*
 * Gson maps a payment verification reply into three nullable fields, left null when their JSON
 * keys are missing.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class PaymentVerifyResponse(
    
	@SerializedName("result")
	val result: String? = null,
    
	@SerializedName("code")
	val code: Int? = null,
    
	@SerializedName("description")
	val description: String? = null
)
