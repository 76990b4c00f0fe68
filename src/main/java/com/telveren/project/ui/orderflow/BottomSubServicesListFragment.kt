package com.telveren.project.ui.orderflow

// Constants for animations and sub-service height
private const val ANIM_DURATION = 700L
/**
 * Internal so other files in the module can read it. ANIM_DURATION here is file-private, so it
 * does not clash with the one in BottomPlantHireFragment.kt.
 */
internal const val SUBSERVICE_HEIGHT = 80
