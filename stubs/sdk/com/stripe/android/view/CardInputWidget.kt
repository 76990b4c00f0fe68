// Stand-in for the Stripe Android SDK's card input widget: three plain fields (card number,
// expiry MM/YY, CVC). `cardParams` is null until the number passes the Luhn check with 13-19
// digits, the expiry is a month 01-12 with a two-digit year, and the CVC has 3 or 4 digits.
package com.stripe.android.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.CardParams

class CardInputWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val cardNumberEditText = field("Card number")
    val expiryDateEditText = field("MM/YY")
    val cvcEditText = field("CVC")

    init {
        orientation = HORIZONTAL
        addView(cardNumberEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 3f))
        addView(expiryDateEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(cvcEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    val cardParams: CardParams?
        get() {
            val number = cardNumberEditText.text.toString().filter { it.isDigit() }
            val expiry = Regex("""(\d{2})/(\d{2})""").matchEntire(expiryDateEditText.text.toString().trim())
            val cvc = cvcEditText.text.toString().trim()
            if (number.length !in 13..19 || !luhn(number) || expiry == null) return null
            if (!cvc.all { it.isDigit() } || cvc.length !in 3..4) return null
            val month = expiry.groupValues[1].toInt()
            if (month !in 1..12) return null
            return CardParams(number, month, 2000 + expiry.groupValues[2].toInt(), cvc)
        }

    private fun field(hint: String) = EditText(context).apply {
        this.hint = hint
        inputType = InputType.TYPE_CLASS_PHONE
    }

    private fun luhn(number: String): Boolean =
        number.reversed().mapIndexed { i, c ->
            val d = c - '0'
            if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
        }.sum() % 10 == 0
}
