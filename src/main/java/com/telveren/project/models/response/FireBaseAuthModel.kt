package com.telveren.project.models.response

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.telveren.project.common.BaseModel

/**
 * One phase of a phone verification: CODE_SENT with the verification id and resend token, or
 * SUCESS with the credential or the signed-in user.
 */
class FireBaseAuthModel(
    val credential: PhoneAuthCredential? = null,
    verificationId: String? = null,
    resendingToken: PhoneAuthProvider.ForceResendingToken? = null,
    val status: FireBaseStatus? = null,
    val user: FirebaseUser? = null
) : BaseModel {
    val verification: String? = verificationId
    val resentToken: PhoneAuthProvider.ForceResendingToken? = resendingToken
}
