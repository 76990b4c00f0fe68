// Stand-in for the Google Play services Tasks API: listener for a finished Task.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
