// Stand-in for the Firebase Auth SDK: the user signed in by phone.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String, val phoneNumber: String)
