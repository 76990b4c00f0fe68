// Stand-in for the Firebase core SDK: the base of Firebase's errors.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
