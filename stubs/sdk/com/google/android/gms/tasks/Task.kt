// Stand-in for the Google Play services Tasks API: a task that is already complete when it is
// handed out, holding either a result or an exception. Listeners are called at once.
package com.google.android.gms.tasks

class Task<T> internal constructor(private val value: T?, val exception: Exception?) {

    val isSuccessful: Boolean get() = exception == null

    /** The result; reading it from a failed task throws, wrapping the task's exception. */
    val result: T?
        get() {
            exception?.let { throw RuntimeException(it) }
            return value
        }

    /** The result, or the task's exception thrown as is when it is of the given type. */
    fun <X : Throwable> getResult(exceptionType: Class<X>): T? {
        exception?.let {
            if (exceptionType.isInstance(it)) throw exceptionType.cast(it)!!
            throw RuntimeException(it)
        }
        return value
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    internal companion object {
        fun <T> forResult(value: T?): Task<T> = Task(value, null)
        fun <T> forException(e: Exception): Task<T> = Task(null, e)
    }
}
