@file:JvmName("CompanySearchFragmentKt")

package com.telveren.project.ui.welcome

/**
 * Milliseconds without further typing before a company search is sent.
 */
const val DEBOUNCE_DELAY = 300L
