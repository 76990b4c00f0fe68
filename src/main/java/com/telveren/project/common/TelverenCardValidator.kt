package com.telveren.project.common

/**
 * Checks typed card numbers; spaces and other non-digits are ignored.
 */
object TelverenCardValidator {

    enum class CardType { VISA, MASTERCARD, AMEX, MAESTRO, DISCOVER, UNKNOWN }

    /** 12 to 19 digits passing the Luhn checksum. */
    fun validateCardNumber(cardNumber: String): Boolean {
        val digits = cardNumber.filter { it.isDigit() }
        if (digits.length !in 12..19) return false
        var sum = 0
        digits.reversed().forEachIndexed { index, c ->
            var d = c - '0'
            if (index % 2 == 1) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
        }
        return sum % 10 == 0
    }

    /** The card scheme told by the number's leading digits. */
    fun getCardType(cardNumber: String): CardType {
        val digits = cardNumber.filter { it.isDigit() }
        val two = digits.take(2).toIntOrNull() ?: 0
        val four = digits.take(4).toIntOrNull() ?: 0
        return when {
            digits.startsWith("4") -> CardType.VISA
            two in 51..55 || four in 2221..2720 -> CardType.MASTERCARD
            two == 34 || two == 37 -> CardType.AMEX
            digits.startsWith("6011") || two == 65 -> CardType.DISCOVER
            two == 50 || two in 56..69 -> CardType.MAESTRO
            else -> CardType.UNKNOWN
        }
    }
}
