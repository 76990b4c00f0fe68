package com.telveren.project.calendar

//text size, margins and paddings
const val ARROW_PADDING = 5
const val CALENDAR_SCROLL_TOP_MARGIN = 10
const val LEFT_MARGIN = 20
/**
 * Float because it is a text size; the other constants are integer spacings.
 */
const val MONTH_TEXT_SIZE = 14.0F
const val PADDING = 10
const val RIGHT_MARGIN = 20
