/*
 * Converts epoch-millisecond timestamps into calendar fields and English display strings, and
 * gives the epoch millis of today's local midnight. Every method works on a fresh
 * Calendar.getInstance(), so results follow the device's default time zone. The text formatters
 * are built once in the companion and reused on each call. Each formatter is pinned to
 * Locale.ENGLISH, so day and month names do not follow the device language. The time formatters
 * return the exception's text instead of throwing.
 */
package com.telveren.project.utils

import android.content.Context
import com.skarp.project.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalendarUtils {
    companion object {
        /**
         * Clears hour, minute, second and millisecond on the current moment, so the result is the
         * start of today in the default time zone, not in UTC.
         */
        fun getDayStartMilli(): Long {
            val instance = Calendar.getInstance()
            instance[Calendar.HOUR_OF_DAY] = 0
            instance[Calendar.MINUTE] = 0
            instance[Calendar.SECOND] = 0
            instance[Calendar.MILLISECOND] = 0
            return instance.timeInMillis
        }

        fun getDayOfMonth(milliTimeStamp: Long): Int {
            val instance = Calendar.getInstance()
            instance.timeInMillis = milliTimeStamp
            return instance[Calendar.DAY_OF_MONTH]
        }

        /**
         * Returns the zero-based Calendar.MONTH value: January gives 0 and December gives 11, so
         * add 1 before showing it as a month number.
         */
        fun getMonth(milliTimeStamp: Long): Int {
            val instance = Calendar.getInstance()
            instance.timeInMillis = milliTimeStamp
            return instance[Calendar.MONTH]
        }

        /**
         * Returns Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7.
         */
        fun getDay(milliTimeStamp: Long): Int {
            val instance = Calendar.getInstance()
            instance.timeInMillis = milliTimeStamp
            return instance[Calendar.DAY_OF_WEEK]
        }

        /**
         * EEE gives the three-letter English day name, such as Mon.
         */
        private val dayDateFormat = SimpleDateFormat("EEE", Locale.ENGLISH)

        fun getDayName(milliTimeStamp: Long): String {
            val instance = Calendar.getInstance()
            instance.timeInMillis = milliTimeStamp
            return dayDateFormat.format(instance.time)
        }

        private val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)

        fun getDate(milliTimeStamp: Long): String {
            val instance = Calendar.getInstance()
            instance.timeInMillis = milliTimeStamp
            return dateFormat.format(instance.time)
        }

        /**
         * MMM puts the three-letter English month name between the zero-padded day and the
         * four-digit year.
         */
        private val dateFormatDashBoard = SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH)

        fun getDateDasBoard(milliTimeStamp: Long): String {
            val instance = Calendar.getInstance()
            instance.timeInMillis = milliTimeStamp
            return dateFormatDashBoard.format(instance.time)
        }

        /**
         * getDisplayName may return null when no name exists for the field, style and locale,
         * which is why the result is nullable.
         */
        fun getMonthName(milliTimeStamp: Long): String? {
            val instance = Calendar.getInstance()
            instance.timeInMillis = milliTimeStamp
            return instance.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)
        }

        /**
         * The single d leaves the day unpadded, unlike the dd used by dateFormat.
         */
        private val dateFormatOrderSucess = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)

        fun getDateTime(s_timestamp: Long): String {
            return try {
                val sdf = dateFormatOrderSucess
                val netDate = Date(s_timestamp)
                sdf.format(netDate)
            } catch (e: Exception) {
                e.toString()
            }
        }

        /**
         * Uses a 12-hour clock with hour and minute separated by a space, so 14:05 formats as 02
         * 05 PM.
         */
        private val timeFormat = SimpleDateFormat("hh mm a", Locale.ENGLISH)

        /**
         * Formats both timestamps with timeFormat and joins them with the R.string.minus resource,
         * so a start of 09:00 and an end of 10:30 give 09 00 AM, the separator, then 10 30 AM.
         */
        fun getTime(s_timestamp: Long,e_timestamp: Long,context: Context): String {
            return try {
                val sdf = timeFormat
                val netDate = Date(s_timestamp)
                val netDate2 = Date(e_timestamp)
                sdf.format(netDate) + context.resources.getString(R.string.minus) + sdf.format(netDate2)
            } catch (e: Exception) {
                e.toString()
            }
        }

        fun getChatTime(s_timestamp: Long): String {
            return try {
                val sdf = timeFormat
                val netDate = Date(s_timestamp)
                sdf.format(netDate)
            } catch (e: Exception) {
                e.toString()
            }
        }
    }
}
