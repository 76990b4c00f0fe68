// Stand-in for the Firebase Auth SDK: a credential that does not match, e.g. a wrong SMS code.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)
