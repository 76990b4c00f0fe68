// Stand-in for Google Sign-In: signing in returns the account a test has set in `account`;
// with none set the sign-in fails as cancelled (ApiException status 12501).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    private const val SIGN_IN_CANCELLED = 12501

    /** The account the sign-in screen would return; set by a test. */
    @JvmStatic
    var account: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(activity, options)

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val signedIn = account
        return if (signedIn != null) Task.forResult(signedIn)
        else Task.forException(ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"))
    }
}
