/*
 * Gson reads the JSON "points" string into points, leaving it null when absent.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class Polyline(
	@SerializedName("points")
	val points: String? = null
)
