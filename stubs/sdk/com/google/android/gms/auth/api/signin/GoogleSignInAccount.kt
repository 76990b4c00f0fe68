// Stand-in for Google Sign-In: the signed-in Google account.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(
    val id: String?,
    val email: String?,
    val givenName: String?,
    val familyName: String?,
    val displayName: String?
)
