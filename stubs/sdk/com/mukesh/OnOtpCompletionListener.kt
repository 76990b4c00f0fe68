// Stand-in for the mukesh OtpView library: told when the whole code has been typed.
package com.mukesh

fun interface OnOtpCompletionListener {
    fun onOtpCompleted(otp: String)
}
