/*
 * Saves the session and profile fields from a social login response whose code is 0 into
 * preferenceManager, then hands the response to the listener's onSuccess. A response with any
 * other code goes to onSuccess unchanged, with nothing written, so callers must check the code
 * themselves.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.SocialLoginResponse

fun AuthRepository.checkSocialLoginSuccess(socialLoginResponse: SocialLoginResponse,  apiListener: ApiListener<SocialLoginResponse>) {
    if (socialLoginResponse?.code == 0) {
        // A null token throws NullPointerException here, before any key is written or the listener
        // is called; the token is saved with the "Bearer " prefix already applied.
        preferenceManager.writeString("AUTH_TOKEN", "Bearer ${socialLoginResponse.socialResponse?.token!!}")
        preferenceManager.writeString("USER_ID", socialLoginResponse.socialResponse.userId.toString())
        // Null balances are skipped, so this call leaves those keys as they were.
        if (socialLoginResponse.socialResponse.walletBalance != null) {
            preferenceManager.writeString("WALLET_BALANCE", socialLoginResponse.socialResponse.walletBalance)
        }
        if (socialLoginResponse.socialResponse.creditBalance != null) {
            preferenceManager.writeString("0", socialLoginResponse.socialResponse.creditBalance)
        }

        preferenceManager.writeString("FIRST_NAME", socialLoginResponse.socialResponse.personalDetails.firstName)
        preferenceManager.writeString("LAST_NAME", socialLoginResponse.socialResponse.personalDetails.lastName)
        preferenceManager.writeString("MOBILE", socialLoginResponse.socialResponse.personalDetails.mobileNumber)
        preferenceManager.writeString("EMAIL", socialLoginResponse.socialResponse.personalDetails.email)
        preferenceManager.writeString("REFERRAL_CODE", socialLoginResponse.socialResponse.referalId)
        apiListener.onSuccess(socialLoginResponse)
    }else{
        apiListener.onSuccess(socialLoginResponse)
    }
}
