package com.telveren.project.ui.track.model

// Data class to hold an error code and message
data class ErrorData(val errorCode: Int, val errorMessage: String)
