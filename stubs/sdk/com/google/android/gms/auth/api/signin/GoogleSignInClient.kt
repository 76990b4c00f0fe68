// Stand-in for Google Sign-In: gives the intent that opens the sign-in screen. The result comes
// back through the caller's onActivityResult and is read with
// GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent

class GoogleSignInClient internal constructor(context: Context, val options: GoogleSignInOptions) {
    val signInIntent: Intent = Intent(ACTION_SIGN_IN).setPackage(context.packageName)

    internal companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    }
}
