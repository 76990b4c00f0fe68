/*
 * Static string helpers for null-tolerant comparison, word capitalisation, digit checks and bold
 * spans. Every member sits in the companion because the private constructor throws on any
 * instantiation.
 */
package com.telveren.project.utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

class StringUtil @Throws(IllegalAccessException::class) private constructor() {
    init {
        throw IllegalAccessException("Should access this :" + StringUtil::class.java.name)
    }

    companion object {
        fun isEmpty(string: String?) = string.isNullOrEmpty()

        /**
         * If either side is null the result is false, so two nulls are not equal.
         */
        fun isEqual(string1: String?, string2: String?): Boolean {
            if (string1 == null || string2 == null) {
                return false
            }
            return string1 == string2
        }

        fun isEqualIgnoreCase(string1: String?, string2: String?): Boolean {
            if (string1 == null || string2 == null) {
                return false
            }
            return string1.equals(string2, true)
        }

        /**
         * Capitalises the first letter of each space-separated word and lowercases the rest. After
         * each word it appends a space until the built text reaches the input's length, which
         * keeps runs of inner spaces: hello followed by two spaces and WORLD gives Hello, two
         * spaces, World. Trailing empty pieces are dropped by dropLastWhile, but the length check
         * then appends one space, so ab followed by a space stays Ab followed by a space.
         */
        fun toCamelCase(init: String?): String? {
            if (init == null) {
                return null
            }

            val ret = StringBuilder(init.length)

            val array = init.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (word in array) {
                if (word.isNotEmpty()) {
                    ret.append(word.substring(0, 1).toUpperCase())
                    ret.append(word.substring(1).toLowerCase())
                }
                if (ret.length != init.length)
                    ret.append(" ")
            }

            return ret.toString()
        }

        fun getStringLength(value:String?): Int {
            return value?.length ?: 0
        }

        /**
         * SPAN_EXCLUSIVE_EXCLUSIVE keeps any text later inserted at either end of the range out of
         * the bold style.
         */
        private fun applySpan(spanStartIndex: Int, spanEndIndex: Int,spannableStringBuilder: SpannableStringBuilder) {
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD),spanStartIndex,spanEndIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Accepts only ASCII digits and dots, and the number of dots is not counted. So 12.5 and
         * 1..2 pass, while -5, 1,000 and the empty string fail.
         */
        fun isValidNumber(number: String): Boolean {
            if (number.any { it !in '0'..'9' && it != '.' })
                return false
            return number.isNotEmpty()
        }
    }
}
