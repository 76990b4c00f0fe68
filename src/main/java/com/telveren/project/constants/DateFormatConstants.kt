/*
 * Holds two shared English-locale date formatters: day-month-year and year-month-day, both
 * dash-separated.
 */
package com.telveren.project.constants

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormatConstants {
    val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
    val simpleDateFormatWallet = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

}
