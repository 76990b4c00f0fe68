/*
 * Assigns Int codes to payment methods; combined methods get their own codes, so CARD_WALLET is 3,
 * not CARD plus WALLET.
 */
package com.telveren.project.constants

object PaymentTConstants {
    const val CARD = 0
    const val WALLET = 1
    const val CREDIT = 2
    const val CARD_WALLET = 3
    const val CARD_CREDIT = 4
    const val CREDIT_WALLET_CARD = 6
    const val MANUAL = 7
    const val MPAY = 13
}
