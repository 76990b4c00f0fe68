/*
 * Gson-mapped account status reply wrapping a code, a description and an AccountStatusResult;
 * unlike the job reply it is not Parcelable.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class AccountStatusResponse(

	@field:SerializedName("result")
	val result: AccountStatusResult? = null,

	@field:SerializedName("code")
	val code: Int? = null,

	@field:SerializedName("description")
	val description: String? = null
)
