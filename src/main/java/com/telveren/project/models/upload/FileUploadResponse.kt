package com.telveren.project.models.upload

import com.google.gson.annotations.SerializedName

/*
Response Body
 {
    "result": {},
    "code": 200,
    "description": "Successful Request"
 }
output
    result : result object holding
    code : response code
    description : response description
 */
data class FileUploadResponse(

	@field:SerializedName("result")
	val result: Result? = null,

	@field:SerializedName("code")
	val code: Int? = null,

	@field:SerializedName("description")
	val description: String? = null
)
