/*
 * One day's time in milliseconds plus a mutable selection flag.
 */
package com.telveren.project.calendar

import com.telveren.project.common.BaseModel

data class CalendarDataModel(
    val time: Long,
    var isSelected: Boolean,
) : BaseModel
