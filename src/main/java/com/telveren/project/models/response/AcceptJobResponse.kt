/*
 * Gson-mapped reply to accepting a job, pairing a status code and description with a nested
 * AcceptJobResult.
 */
package com.telveren.project.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, and this works for the nested result because
 * AcceptJobResult is also Parcelize.
 */
@Parcelize
data class AcceptJobResponse(

	@field:SerializedName("result")
	val result: AcceptJobResult? = null,

	@field:SerializedName("code")
	val code: Int? = null,

	@field:SerializedName("description")
	val description: String? = null
): BaseModel, Parcelable
