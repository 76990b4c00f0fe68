// Stand-in for the Stripe Android SDK (billing): no payments are taken here, so creating a card
// token answers onError unless a test sets `acceptsCards`; then it answers onSuccess with a token
// made from the card given.
package com.stripe.android

import android.content.Context
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token

@Suppress("UNUSED_PARAMETER")
class Stripe(context: Context, private val publishableKey: String) {

    fun createCardToken(
        cardParams: CardParams,
        idempotencyKey: String?,
        stripeAccountId: String?,
        callback: ApiResultCallback<Token>
    ) {
        if (!acceptsCards) {
            callback.onError(IllegalStateException("Card payments are not available"))
            return
        }
        val id = "tok_${cardParams.last4}_${cardParams.expMonth}_${cardParams.expYear}_${++tokenCount}"
        callback.onSuccess(Token(id, cardParams.last4, cardParams.expMonth, cardParams.expYear))
    }

    companion object {
        private var tokenCount = 0

        /** Whether card tokens are made; set by a test. */
        @JvmStatic
        var acceptsCards = false
    }
}
