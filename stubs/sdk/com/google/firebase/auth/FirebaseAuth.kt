// Stand-in for the Firebase Auth SDK: signs in with a phone credential, succeeding only when
// the credential's code is the one PhoneAuthProvider sent for its verification id, else failing
// with FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseAuth private constructor() {

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val sent = synchronized(PhoneAuthProvider) { PhoneAuthProvider.verifications[credential.verificationId] }
        if (sent == null || sent.code != credential.smsCode) {
            return Task.forException(
                FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid.")
            )
        }
        return Task.forResult(AuthResult(FirebaseUser("phone:" + sent.phoneNumber, sent.phoneNumber)))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
