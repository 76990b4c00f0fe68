// Stand-in for the Firebase Auth SDK: the outcome of a successful sign-in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
