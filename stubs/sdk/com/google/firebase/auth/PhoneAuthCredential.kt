// Stand-in for the Firebase Auth SDK: a phone verification id with the SMS code given for it.
package com.google.firebase.auth

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String?)
