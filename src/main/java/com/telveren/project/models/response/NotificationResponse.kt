/*
 * Gson model for a notification reply: the "result" array is read into notificationList, alongside
 * a numeric code and a description, and every field may be null.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class NotificationResponse(
	@SerializedName("result")
	val notificationList: List<NotificationItem?>? = null,
	@SerializedName("code")
	val code: Int? = null,
	@SerializedName("description")
	val description: String? = null
)
