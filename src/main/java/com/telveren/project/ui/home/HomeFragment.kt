package com.telveren.project.ui.home

const val PROMOS = "PROMOS"
/**
 * The constant name is ACTIVE_ODER while the stored value is ACTIVE_ORDER.
 */
const val ACTIVE_ODER = "ACTIVE_ORDER" // ACTIVE ORDER
const val ANALYTICS = "ANALYTICS"
const val BOOKING = "BOOKINGS"

const val NOTIFICATION_PERMISSION_REQUEST = 100
