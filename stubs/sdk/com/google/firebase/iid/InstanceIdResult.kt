// Stand-in for Firebase Instance ID: this install's id and token.
package com.google.firebase.iid

class InstanceIdResult internal constructor(val id: String, val token: String)
