/*
 * Wraps a wallet balance under the JSON key result, with a numeric code and a description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class GetWalletResponse(

	@SerializedName("result")
	val getWalletBalance: GetWalletBalance? = null,

	@SerializedName("code")
	val code: Int? = null,

	@SerializedName("description")
	val description: String? = null
)
