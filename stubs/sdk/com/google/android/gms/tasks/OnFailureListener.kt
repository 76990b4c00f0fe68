// Stand-in for the Google Play services Tasks API: listener for a failed Task.
package com.google.android.gms.tasks

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}
