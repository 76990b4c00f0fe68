package com.telveren.project.ui.orderflow

/**
 * Debounce delay in milliseconds, visible to every file in this package.
 */
const val DEBOUNCE_DELAY = 300L
