// Stand-in for the Firebase Auth SDK's phone verification: verifying a number "sends" a new
// six-digit code, kept in `sentCodes` (phone number -> latest code) as an SMS inbox would hold
// it, and calls onCodeSent on the main thread with a new verification id. FirebaseAuth's
// signInWithCredential accepts a credential only when its code is the one sent for its id.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

object PhoneAuthProvider {

    class ForceResendingToken internal constructor(internal val phoneNumber: String)

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(exception: com.google.firebase.FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    internal class Verification(val phoneNumber: String, val code: String)

    private val random = SecureRandom()
    private var lastId = 0
    internal val verifications = HashMap<String, Verification>()

    /** Phone number -> the last code sent to it; read by tests as the SMS inbox. */
    @JvmStatic
    val sentCodes: MutableMap<String, String> = HashMap()

    @JvmStatic
    fun getInstance(): PhoneAuthProvider = this

    /** Sends a code; the time-out is for automatic retrieval, which never happens here. */
    @Suppress("UNUSED_PARAMETER")
    fun verifyPhoneNumber(
        phoneNumber: String,
        timeout: Long,
        unit: TimeUnit,
        activity: Activity,
        callbacks: OnVerificationStateChangedCallbacks,
        token: ForceResendingToken? = null
    ) {
        val code = String.format("%06d", random.nextInt(1_000_000))
        val verificationId: String
        synchronized(this) {
            verificationId = "verification-${++lastId}"
            verifications[verificationId] = Verification(phoneNumber, code)
            sentCodes[phoneNumber] = code
        }
        Handler(Looper.getMainLooper()).post {
            callbacks.onCodeSent(verificationId, ForceResendingToken(phoneNumber))
        }
    }

    @JvmStatic
    fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential =
        PhoneAuthCredential(verificationId, smsCode)
}
