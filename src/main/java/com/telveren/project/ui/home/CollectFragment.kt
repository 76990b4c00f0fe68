package com.telveren.project.ui.home

/**
 * Matches the gallery pick result back to this request.
 */
private const val REQUEST_CODE_GALLERY = 100
