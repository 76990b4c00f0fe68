/*
 * Holds an upload reply that carries only a required, non-null status string.
 */
package com.telveren.project.models.upload

data class UploadResponse(
	val status: String
)
