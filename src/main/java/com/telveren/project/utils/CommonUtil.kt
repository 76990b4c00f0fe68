package com.telveren.project.utils

import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.util.Patterns
import android.widget.EditText
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.telveren.project.common.TelverenTextWatcher
import com.telveren.project.constants.AppConstants
import com.telveren.project.models.response.FacebookResponse
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Shared helpers for input checks, formatting and screen measures.
 */
object CommonUtil {

    /** Runs [block] with the field's text after every change. */
    fun onChange(editText: EditText, block: (String) -> Unit) {
        editText.addTextChangedListener(object : TelverenTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                block(s.toString())
            }
        })
    }

    /**
     * A "+" and digits only. A UK number is "+44" and the national number without its leading 0,
     * which with the 0 has VALID_PHONE_NUMBER_LENGTH digits: "+447911123456" (07911 123456);
     * other countries need a plausible international number.
     */
    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        if (phoneNumber.length < 2 || phoneNumber[0] != '+' || !phoneNumber.substring(1).all { it.isDigit() }) {
            return false
        }
        if (phoneNumber.startsWith(AppConstants.UK_CODE)) {
            val national = phoneNumber.removePrefix(AppConstants.UK_CODE)
            return !national.startsWith("0") && ("0" + national).length == AppConstants.VALID_PHONE_NUMBER_LENGTH
        }
        return Patterns.PHONE.matcher(phoneNumber).matches()
    }

    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** The Google account in the shape of a social profile, marked as a Google link. */
    fun getPersonalData(account: GoogleSignInAccount): FacebookResponse = FacebookResponse(
        id = account.id,
        firstName = account.givenName,
        lastName = account.familyName,
        email = account.email,
        linkType = AppConstants.LINK_TYPE_GMAIL
    )

    /** Null when the text is not JSON of that shape. */
    fun <T> parseJsonToModel(modelClass: Class<T>, json: String): T? = try {
        Gson().fromJson(json, modelClass)
    } catch (e: JsonSyntaxException) {
        null
    }

    /** Minutes and seconds left, e.g. 29000 gives "00:29". */
    fun formatMilliSecond(milliSeconds: Long): String = String.format(
        Locale.ENGLISH,
        AppConstants.TIMER_FORMAT,
        TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
        TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60
    )

    fun convertDpToPixel(context: Context?, dp: Number): Float =
        dp.toFloat() * (context?.resources ?: Resources.getSystem()).displayMetrics.density

    fun getDeviceWidth(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

    fun getDeviceHeight(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.heightPixels

    /** Price of [quantity] items at the unit [price]; no price counts as 0. */
    fun calculateServicePrice(price: Double?, quantity: Int): Double = (price ?: 0.0) * quantity

    /** The part of the given credit that is used: given minus current balance. */
    fun getCalculateBalance(givenAmount: Int, currentBalance: Int): String? =
        (givenAmount - currentBalance).toString()

    /** Whole amount with thousands separators, e.g. 12500 gives "12,500". */
    fun getFormattedAmount(amount: Int): String = String.format(Locale.ENGLISH, "%,d", amount)

    /** The picked day (month 1-12) as the booking filter date, yyyy-MM-dd; null if not a date. */
    fun getFormattedFilterDate(year: String, month: String, day: String): String? = try {
        val parser = SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).apply { isLenient = false }
        SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(parser.parse("$year-$month-$day")!!)
    } catch (e: ParseException) {
        null
    }

    private fun formatServerDate(date: String, pattern: String): String = try {
        val parser = SimpleDateFormat(
            if (date.length > 10) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd",
            Locale.ENGLISH
        )
        SimpleDateFormat(pattern, Locale.ENGLISH).format(parser.parse(date)!!)
    } catch (e: ParseException) {
        date
    }

    /** A server date such as "2021-03-05 10:20:00" as "05-Mar-2021"; other text is kept. */
    fun dateFormatDashboard(date: String): String = formatServerDate(date, "dd-MMM-yyyy")

    /** A server date as "05 Mar 2021, 10:20 AM"; other text is kept. */
    fun dateFormatBookingList(date: String): CharSequence =
        formatServerDate(date, if (date.length > 10) "dd MMM yyyy, hh:mm a" else "dd MMM yyyy")

    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * An expiry "MM/YY" is valid for a month 01-12 that is not before the current month.
     */
    fun isValidCardExpiryDate(expiry: String): Boolean {
        val parts = expiry.split("/")
        if (parts.size != 2) return false
        val month = parts[0].trim().toIntOrNull() ?: return false
        val year = parts[1].trim().toIntOrNull() ?: return false
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val fullYear = if (year < 100) 2000 + year else year
        val currentYear = now.get(Calendar.YEAR)
        return fullYear > currentYear || (fullYear == currentYear && month >= now.get(Calendar.MONTH) + 1)
    }

    /** "lat,lng", as the directions request takes its origin. */
    fun getStartLocationString(lat: Any?, lng: Any?): String = "$lat,$lng"

    /** "lat,lng", as the directions request takes its destination. */
    fun getDestinationString(lat: Any?, lng: Any?): String = "$lat,$lng"
}
