/*
 * Gson reads a code and the JSON "data" array into permissionData as PermissionDataItem entries,
 * each field null when absent.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class PermissionResponse(
    
	@SerializedName("code")
	val code: Int? = null,
    
	@SerializedName("data")
	val permissionData: List<PermissionDataItem>? = null
) : BaseModel
