// Stand-in for the Stripe Android SDK: the publishable key set once at the app's start.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }

        /** Throws IllegalStateException when init has not been called. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): PaymentConfiguration =
            checkNotNull(instance) { "PaymentConfiguration was not initialized; call PaymentConfiguration.init()" }
    }
}
