package com.telveren.project.models.upload

/**
 * Holds the result object from the body of the response.
 */
data class Result(
	val any: Any? = null
)
