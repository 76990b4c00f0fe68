// Stand-in for Google Sign-In: what a sign-in asks for.
package com.google.android.gms.auth.api.signin

/**
 * Keeps only whether email is requested, unlike real options.
 */
class GoogleSignInOptions private constructor(val requestsEmail: Boolean) {

    class Builder(base: GoogleSignInOptions) {
        private var email = base.requestsEmail

        fun requestEmail(): Builder = apply { email = true }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(email)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false)
    }
}
