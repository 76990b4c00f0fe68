// Stand-in for the Facebook SDK: passes activity results to the handler registered for their
// request code (LoginManager registers the login's).
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {
    private val handlers = HashMap<Int, (resultCode: Int, data: Intent?) -> Unit>()

    internal fun register(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Unit) {
        handlers[requestCode] = handler
    }

    /** True when a handler took the result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManager()
    }
}
