/*
 * Gson fills name and id from JSON; isChecked has no @SerializedName, so it is matched by its own
 * field name and stays mutable.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class PermissionDataItem(
    
	@SerializedName("name")
	val name: String? = null,
    
	@SerializedName("id")
	val id: Int? = null,

	var isChecked: Boolean? = null
) : BaseModel
