/*
 * Gson model holding a single nullable "points" string.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class OverviewPolyline(
	@SerializedName("points")
	val points: String? = null
)
