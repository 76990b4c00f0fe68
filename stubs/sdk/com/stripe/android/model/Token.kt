// Stand-in for the Stripe Android SDK: a card token.
package com.stripe.android.model

class Token internal constructor(val id: String, val last4: String, val expMonth: Int, val expYear: Int)
