// Stand-in for the Stripe Android SDK: the card details the card widget collects.
package com.stripe.android.model

class CardParams(val number: String, val expMonth: Int, val expYear: Int, val cvc: String) {
    val last4: String get() = number.takeLast(4)
}
